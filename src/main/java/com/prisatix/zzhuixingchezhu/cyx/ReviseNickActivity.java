/*
 * Edits the user's nickname. The UserInfo passed in the intent supplies the avatar and the current
 * nick. Saving sends the trimmed nick, together with the stored userId, to the server. On success,
 * the request callback posts an "updateInfo" HandleEvent and then asks the handler to close the
 * screen; failures show a toast through the handler.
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

import com.prisatix.custom_rounded_pic.CircularImageOther;
import com.prisatix.eneity.UserInfo;
import com.prisatix.help.HandleEvent;
import com.prisatix.help.SharePreferenceUtil;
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

@ContentView(R.layout.revise_nick)
public class ReviseNickActivity extends Activity {
    String userMsg;
    ProgressDialog progressDialog;
    /**
     * onCreate replaces this with the Serializable "userInfo" extra, and init reads from it at
     * once.
     */
    UserInfo userInfo = new UserInfo();
    @ViewInject(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @ViewInject(R.id.keepTV)
    private TextView keepTV;
    @ViewInject(R.id.headImg)
    private CircularImageOther headImg;
    @ViewInject(R.id.nickET)
    private EditText nickET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Constants.activity.add(this);
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        // init must run after inject because it writes to the injected headImg and nickET views.
        init();
    }

    public void init() {
        // xUtils loads the image at the address returned by getHander into the circular avatar
        // view.
        x.image().bind(headImg, userInfo.getHander());
        nickET.setText(userInfo.getNick());
    }

    @Event(type = View.OnClickListener.class, value = {R.id.returnBtn, R.id.keepTV})
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.returnBtn:
                finish();
                break;

            case R.id.keepTV:
                String content = nickET.getText().toString().trim();
                // If the trimmed nickname is empty, the request is skipped without a message.
                if (content != null && !"".equals(content)) {
                    reviseUserInfo();
                }
                break;
        }
    }


    /**
     * Every message first dismisses the progress dialog; 1001 then closes the screen and 1002
     * shows userMsg.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch (msg.what) {
                case 1001:
                    finish();
                    break;
                case 1002:
                    Toast.makeText(ReviseNickActivity.this, userMsg, Toast.LENGTH_SHORT).show(); // toast提示
                    break;
            }
        }
    };

    public void reviseUserInfo() {
        progressDialog = ProgressDialog.show(ReviseNickActivity.this, null, "保存中...");
        progressDialog.setCancelable(true);

        RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/perfect.ashx");
        // userid is read from SharePreferenceUtil under the key "userId", and nick is read again
        // from the field.
        params.addQueryStringParameter("userid", SharePreferenceUtil.getFromSP(this, "userId"));
        params.addQueryStringParameter("nick", nickET.getText().toString().trim());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("httpResult===修改昵称", "" + result);
                try {
                    // 创建json对象
                    JSONObject jsonObject = new JSONObject(result);
                    // 判断服务器返回值
                    if (jsonObject.getInt("res") == 1) {
                        // The event is posted from the callback before the close message is
                        // queued; the plate screen instead posts it from its handler.
                        EventBus.getDefault().post(new HandleEvent("updateInfo"));
                        handler.sendEmptyMessage(1001);
                    } else {
                        // A res other than 1, a parse failure including a missing res, and a
                        // network error all share the same failure text.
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
