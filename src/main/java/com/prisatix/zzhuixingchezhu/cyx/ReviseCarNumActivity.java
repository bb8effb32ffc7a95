/*
 * Edits one plate number. The record id and the current plate arrive as intent extras, and the
 * edited text is sent to the server. On success, an "updateInfo" HandleEvent is posted on EventBus
 * and the screen closes. The HTTP callback reaches the UI through handler messages: 1001 for
 * success, and 1002 for failure with userMsg holding the text.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.help.HandleEvent;
import com.prisatix.pub.Constants;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//修改车牌号
@ContentView(R.layout.revise_carnum)
public class ReviseCarNumActivity extends Activity {
    /**
     * carNumId and carNums are read from the launching intent in onCreate; carNumId is sent back
     * unchanged as the record key.
     */
    String userMsg, carNumId, carNums;
    ProgressDialog progressDialog;
    @ViewInject(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @ViewInject(R.id.keepTV)
    private TextView keepTV;
    @ViewInject(R.id.carnumET)
    private EditText carnumET;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Constants.activity.add(this);
        carNumId = getIntent().getStringExtra("carNumId");
        carNums = getIntent().getStringExtra("carNums");
        // Prefills the editor with the current plate so the user edits it rather than retyping it.
        carnumET.setText(carNums);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.returnBtn, R.id.keepTV})
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.returnBtn:
                finish();
                break;

            case R.id.keepTV:
                // If the trimmed input is empty, the request is skipped with no message to the
                // user.
                String content = carnumET.getText().toString().trim();
                if (content != null && !"".equals(content)) {
                    reviseCarNum();
                }

                break;
        }
    }


    /**
     * Every message first dismisses the progress dialog. On 1001 the event is posted before
     * finish, so HandleEvent subscribers hear of the change.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch (msg.what) {
                case 1001:
                    EventBus.getDefault().post(new HandleEvent("updateInfo"));
                    finish();
                    break;
                case 1002:
                    Toast.makeText(ReviseCarNumActivity.this, userMsg, Toast.LENGTH_SHORT).show(); // toast提示
                    break;
            }
        }
    };

    public void reviseCarNum() {
        progressDialog = ProgressDialog.show(ReviseCarNumActivity.this, null, "保存中...");
        progressDialog.setCancelable(true);

        // Sends CNumberId and CarNumber as query parameters on a GET; the plate is read again from
        // the field, not taken from the checked content.
        RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/UpdateCNumber.ashx");
        params.addQueryStringParameter("CNumberId", carNumId);
        params.addQueryStringParameter("CarNumber", carnumET.getText().toString().trim());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("httpResult===修改车架号", "" + result);
                try {
                    // 创建json对象
                    JSONObject jsonObject = new JSONObject(result);
                    // 判断服务器返回值
                    if (jsonObject.getInt("res") == 1) {
                        handler.sendEmptyMessage(1001);
                    } else {
                        userMsg = "失  败";
                        handler.sendEmptyMessage(1002);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    userMsg = "失  败";
                    handler.sendEmptyMessage(1002);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                userMsg = "失  败";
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
