/*
 * Collects a phone number, SMS code and password for sign-up, asks the server to send the code,
 * and passes all three inputs on to CarInfoActivity instead of registering here. Clicks go through
 * onButtonClick. For the code button, contentCode checks the phone, gainRegCode sends a GET, and
 * the TimeCount countdown starts right away. If the request fails, the callback sends message 1002
 * to handler, which stops the countdown and makes the code button usable again. The validators
 * store the phone, code and pass fields, which the click handler and the request read later.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.pub.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.register)
public class RegisterActivity extends Activity {
    /**
     * The validators refill these on each click; userMsg carries the failure text from the HTTP
     * callback to the handler.
     */
    String phone, code, pass, userMsg;
    ProgressDialog progressDialog;
    @ViewInject(R.id.titleTV)
    private TextView titleTV;
    @ViewInject(R.id.iphoneET)
    private EditText iphoneET;
    @ViewInject(R.id.codeET)
    private EditText codeET;
    @ViewInject(R.id.passET)
    private EditText passET;
    @ViewInject(R.id.registerBtn)
    private Button registerBtn;
    @ViewInject(R.id.codeTV)
    private TextView codeTV;
    @ViewInject(R.id.returnBtn)
    private RelativeLayout returnBtn;

    /**
     * Created once in onCreate and reused, so each start after a finish reruns the same 60-second
     * count.
     */
    private TimeCount time;//计时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        titleTV.setText("注册");
        Constants.activity.add(this);
        time = new TimeCount(60000, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they no longer relabel codeTV once the activity is destroyed.
        time.cancel();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.returnBtn, R.id.codeTV, R.id.registerBtn})
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.returnBtn:
                finish();
                break;
            case R.id.codeTV:
                // contentCode must run first because it stores the trimmed phone that gainRegCode
                // sends; the countdown starts without waiting for the reply.
                if (contentCode()) {
                    gainRegCode();
                    time.start();
                }
                break;
            case R.id.registerBtn:
                // The code is only checked for being non-empty here and is forwarded with the
                // other inputs.
                if (contentReg()) {
                    Intent intent = new Intent(RegisterActivity.this, CarInfoActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("pass", pass);
                    intent.putExtra("code", code);//验证码随注册请求交服务器核对
                    intent.putExtra("whereId", "1");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 验证输入的内容
     */
    public boolean contentReg() {
        // Fields are checked in the order phone, code, password, and only the first empty one is
        // reported. For example, a blank phone and a blank code show only the phone message.
        // Trimming makes whitespace-only input count as empty.
        boolean right = false;
        phone = iphoneET.getText().toString().trim();
        pass = passET.getText().toString().trim();
        code = codeET.getText().toString().trim();

        if ("".equals(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(pass)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            right = true;
        }
        return right;
    }


    public boolean contentCode() {
        boolean right = false;
        phone = iphoneET.getText().toString().trim();
        if ("".equals(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            right = true;
        }
        return right;
    }

    /**
     * Every message first dismisses the progress dialog, if one was shown.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch (msg.what) {

                case 1002://验证码获取失败：停止倒计时，可重新获取
                    // cancel does not call onFinish, so onFinish is called directly to restore the
                    // "重新获取" label and make codeTV clickable.
                    time.cancel();
                    time.onFinish();
                    Toast.makeText(RegisterActivity.this, userMsg, Toast.LENGTH_SHORT).show(); // toast提示
                    break;
            }
        }
    };

    /**
     * Sends the phone as the query parameter loginphone. A JSON reply with res equal to 1 sends
     * 1001. Any other res, a body that is not valid JSON, or a network error sends 1002.
     */
    public void gainRegCode() {
        progressDialog = ProgressDialog.show(RegisterActivity.this, null, "获取中...");
        progressDialog.setCancelable(true);

        RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/SMS.ashx");
        params.addQueryStringParameter("loginphone", phone);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("httpResult===验证码", "" + result);
                try {
                    // 创建json对象
                    JSONObject jsonObject = new JSONObject(result);
                    // 判断服务器返回值
                    if (jsonObject.getInt("res") == 1) {
                        handler.sendEmptyMessage(1001);
                    } else {
                        userMsg = "验证码获取失败";
                        handler.sendEmptyMessage(1002);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    userMsg = "验证码获取失败";
                    handler.sendEmptyMessage(1002);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                userMsg = "验证码获取失败";
                handler.sendEmptyMessage(1002);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * While counting, it disables codeTV and shows the seconds left; on finish it enables codeTV
     * again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeTV.setText("重新获取");
            codeTV.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeTV.setClickable(false);
            // Integer division drops the fraction, so 42500 ms left shows "42秒".
            codeTV.setText( millisUntilFinished / 1000 + "秒");
        }
    }
}
