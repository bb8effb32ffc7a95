/*
 * Shows a phone-and-password login form, checks that both fields are non-empty, then posts them to
 * the server's Login endpoint. The phone field is prefilled from the number a past successful
 * login saved under the "name" preference key. When the response has res equal to 1, the activity
 * saves the phone, password and returned user id to shared preferences, posts a "showView"
 * HandleEvent on the default EventBus and closes itself. Every failure instead sets userMsg and
 * sends message 1002, which makes the handler cancel the progress dialog and show that text as a
 * toast.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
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

@ContentView(R.layout.login)
public class LoginActivity extends Activity {

    Intent intent=null;

    @ViewInject(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @ViewInject(R.id.titleTV)
    private TextView titleTV;

    @ViewInject(R.id.loginBtn)
    private Button loginBtn;

    @ViewInject(R.id.registerTV)
    private TextView registerTV;

    @ViewInject(R.id.forgetTV)
    private TextView forgetTV;

    @ViewInject(R.id.iphoneET)
    private EditText iphoneET;

    @ViewInject(R.id.passET)
    private EditText passET;

    /**
     * Filled by contentLog from the trimmed inputs and read later by gainLogin and its callback,
     * so contentLog must run first; userMsg carries the failure text to the handler.
     */
    String phone,pass,userMsg;

    /**
     * Created by gainLogin and cancelled by the handler on any message; it stays null until the
     * first login attempt, hence the null check there.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the @ContentView layout and binds the @ViewInject fields; every view access below
        // depends on this running first.
        x.view().inject(this);

        titleTV.setText("登  陆");

        // Holds the phone number stored by the last successful login, so an empty value means
        // there is nothing to prefill.
        String NAME=SharePreferenceUtil.getFromSP(this, "name");
        if (!(NAME.equals("")) ) {
            iphoneET.setText(NAME);
        }

        registerTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.returnBtn,R.id.registerTV,R.id.forgetTV,R.id.loginBtn})
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.returnBtn://返回

                finish();
                break;

            case R.id.registerTV://注册

                intent=new Intent(this,RegisterActivity.class);
                startActivity(intent);
                break;

            case R.id.forgetTV://忘记密码

                intent=new Intent(this,ForgetPassActivity.class);
                startActivity(intent);
                break;

            case R.id.loginBtn://登录

                // gainLogin starts only after validation passes, because it sends the phone and
                // pass fields that contentLog has just set.
                if(contentLog()){
                    gainLogin();

                }
                break;

        }
    }


	/*配置接口数据*/
    Handler handler=new Handler(){
        // Bound to the main looper because the handler is built during activity construction, so
        // network callbacks can hand results to it. Only 1002 has a case; the 1001 sent after a
        // successful login only cancels the progress dialog.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch(msg.what){

                case 1002://失败
                    Toast.makeText(LoginActivity.this, userMsg, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };



    /**
     * Returns true only when both trimmed fields are non-empty. The phone is checked first, so
     * with both fields empty only the phone toast appears, and input of only spaces, such as "  ",
     * trims to "" and counts as empty.
     */
    public boolean contentLog() {
        boolean isLog=false;
        phone=iphoneET.getText().toString().trim();
        pass=passET.getText().toString().trim();

        if("".equals(phone)){
            Toast.makeText(LoginActivity.this, "手机号不能为空",Toast.LENGTH_SHORT).show();
        }else if("".equals(pass)){
            Toast.makeText(LoginActivity.this, "密码不能为空",Toast.LENGTH_SHORT).show();
        }else{
            isLog=true;
        }

        return isLog;
    }


	/*登录*/
    public void gainLogin(){
        progressDialog= ProgressDialog.show(this, null, "登陆中...");
        // Back can cancel the dialog, but that only hides it: the request is not cancelled and its
        // callback still runs.
        progressDialog.setCancelable(true);

        RequestParams params=new RequestParams(Constants.SERVERURL+"/Api/Login.ashx");
        // Phone, client id and platform go in the query string, while the password goes in the
        // POST body.
        params.addQueryStringParameter("loginphone", phone);
        params.addBodyParameter("Loginpwd", pass);
        params.addQueryStringParameter("clientid", SharePreferenceUtil.getFromSP(this, "cid"));
        params.addQueryStringParameter("type", "android");
        x.http().post(params, new Callback.CommonCallback<String>(){

            @Override
            public void onError(Throwable throwable, boolean b) {
                userMsg="登陆失败";
                handler.sendEmptyMessage(1002);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Log.e("httpResult===登陆",result+"");
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    // getInt and getString throw JSONException when "res" or "userid" is missing,
                    // so such a response ends in the catch and is reported like a non-1 res.
                    if(json.getInt("res")==1){
                        String memberId=json.getString("userid");

                        SharePreferenceUtil.saveToSP(LoginActivity.this, "name",phone);
                        SharePreferenceUtil.saveToSP(LoginActivity.this, "pass",pass);
                        SharePreferenceUtil.saveToSP(LoginActivity.this, "userId",memberId);
                        // MainActivity subscribes to this event: "showView" hides its
                        // login/register strip and reloads its data for the now logged-in user.
                        EventBus.getDefault().post(new HandleEvent("showView"));

                        finish();	//登录成功，直接关闭登录页面

                        handler.sendEmptyMessage(1001);
                    }else{
                        userMsg="登陆失败";
                        handler.sendEmptyMessage(1002);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    userMsg="登陆失败";
                    handler.sendEmptyMessage(1002);
                }
            }
        });
    }


}
