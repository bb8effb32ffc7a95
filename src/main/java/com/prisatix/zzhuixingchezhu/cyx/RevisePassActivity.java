/*
 * Changes the logged-in user's password. content checks the three fields and stores them, then
 * revisePass POSTs the old and new passwords along with the stored userId. Success and failure
 * both go through one handler message, 1002, whose toast text is set in userMsg just before it is
 * sent. On success the activity is also finished.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.revise_pass)
public class RevisePassActivity extends Activity {
    /**
     * content sets these on each tap of sureBtn and revisePass reads them; userMsg is the toast
     * text the handler shows.
     */
    String oldPass, newPass, newPassOne, userMsg;
    ProgressDialog progressDialog;
    @ViewInject(R.id.titleTV)
    private TextView titleTV;
    @ViewInject(R.id.oldPassET)
    private EditText oldPassET;
    @ViewInject(R.id.newPassET)
    private EditText newPassET;
    @ViewInject(R.id.newPassOneET)
    private EditText newPassOneET;
    @ViewInject(R.id.sureBtn)
    private Button sureBtn;
    @ViewInject(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Constants.activity.add(this);
        titleTV.setText("修改密码");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.returnBtn, R.id.sureBtn})
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.returnBtn:
                finish();
                break;
            case R.id.sureBtn:
                // content must pass first, because revisePass sends the values content stored
                // rather than reading the fields again.
                if (content()) {
                    revisePass();
                }
                break;
        }
    }

    /**
     * 验证输入的内容
     */
    public boolean content() {
        // Checks run in this order: old, new, repeat, then whether the two new entries match, and
        // only the first failure is reported. For example, old "a", new "b", repeat "c" passes the
        // empty checks but fails the match with "两次新密码不一样". The comparison happens after trimming,
        // so " b" and "b" match.
        boolean right = false;
        oldPass = oldPassET.getText().toString().trim();
        newPass = newPassET.getText().toString().trim();
        newPassOne = newPassOneET.getText().toString().trim();

        if ("".equals(oldPass)) {
            Toast.makeText(this, "请输入当前登陆的密码", Toast.LENGTH_SHORT).show();
        } else if ("".equals(newPass)) {
            Toast.makeText(this, "输入新密码", Toast.LENGTH_SHORT).show();
        } else if ("".equals(newPassOne)) {
            Toast.makeText(this, "再次输入新密码", Toast.LENGTH_SHORT).show();
        } else if (!newPass.equals(newPassOne)) {
            Toast.makeText(this, "两次新密码不一样", Toast.LENGTH_SHORT).show();
        } else {
            right = true;
        }
        return right;
    }


    /**
     * Every message dismisses the progress dialog. Only 1002 also shows a toast, using whatever
     * userMsg holds, success or failure.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch (msg.what) {
                case 1002:
                    Toast.makeText(RevisePassActivity.this, userMsg, Toast.LENGTH_SHORT).show(); // toast提示
                    break;
            }
        }
    };

    public void revisePass() {
        progressDialog = ProgressDialog.show(RevisePassActivity.this, null, "修改中...");
        progressDialog.setCancelable(true);

        RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/UpdatePwd.ashx");
        // The passwords go as the body fields orderpwd and newpwd, while userid goes in the query
        // string of the same POST; the repeated password is not sent.
        params.addBodyParameter("orderpwd", oldPass);
        params.addBodyParameter("newpwd", newPass);
        params.addQueryStringParameter("userid", SharePreferenceUtil.getFromSP(this, "userId"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("httpResult===修改密码", "" + result);
                try {
                    // 创建json对象
                    JSONObject jsonObject = new JSONObject(result);
                    // 判断服务器返回值
                    if (jsonObject.getInt("res") == 1) {
                        // The screen is closed here, and the success text then goes through the
                        // same 1002 toast path that failures use.
                        finish();
                        userMsg = "修改成功";
                        handler.sendEmptyMessage(1002);
                    } else {
                        // A res other than 1, a reply that is not valid JSON or has no res, and a
                        // network error all show "修改失败".
                        userMsg = "修改失败";
                        handler.sendEmptyMessage(1002);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    userMsg = "修改失败";
                    handler.sendEmptyMessage(1002);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                userMsg = "修改失败";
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

}
