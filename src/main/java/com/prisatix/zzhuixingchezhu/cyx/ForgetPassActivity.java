/*
 * Resets a password in two steps. A click on codeTV checks the phone, requests an SMS code and
 * starts a 60-second countdown that locks codeTV. A click on sureBtn checks phone, code and new
 * password and posts them for the reset. Both callbacks report through handler: 1001 reset
 * succeeded, 1002 reset failed, 1003 code sent, 1004 code request failed. A failed code request
 * stops the countdown and restores codeTV so the user can ask again.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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

/**
 * 忘记密码
 *
 */
@ContentView(R.layout.forget_pass)
public class ForgetPassActivity extends Activity {

	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@ViewInject(R.id.titleTV)
	private TextView titleTV;
	
	@ViewInject(R.id.iphoneET)
	private EditText iphoneET;
	
	@ViewInject(R.id.codeTV)
	private TextView codeTV;
	
	@ViewInject(R.id.codeET)
	private EditText codeET;
	
	@ViewInject(R.id.passET)
	private EditText passET;
	
	@ViewInject(R.id.sureBtn)
	private Button sureBtn;
	
	/**
	 * Copied from the inputs by content or contentCode just before a request reads them.
	 */
	String phone,code,pass;
	
	/**
	 * A 60-second countdown with 1-second ticks, created once in onCreate and started again on
	 * each code request.
	 */
	private TimeCount time;
	
	ProgressDialog progressDialog;
	String userMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Constants.activity.add(this);
		titleTV.setText("找回密码");
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.cancel();
	}
	
	// onClick 事件注解
		@Event(type = View.OnClickListener.class, value = { R.id.returnBtn,
				R.id.codeTV,R.id.sureBtn})
		private void onButtonClick(View v) {
			switch (v.getId()) {
			case R.id.returnBtn:
				finish();
				break;
				
			case R.id.codeTV:
				if(contentCode()){
					gainRegCode();
					// The countdown starts when the request is sent, not when it succeeds; a
					// failure rewinds it through handler case 1004.
					time.start();
				}
				
				break;
				
			case R.id.sureBtn:
				if(content()){
					forgetPass();
				}
				break;

			default:
				break;
			}

		}
		
	/**
	 * 内容验证
	 */
	public boolean content(){
		// Checks phone, code and password in that order and toasts only the first empty one.
		boolean valid = false;
		phone = iphoneET.getText().toString().trim();
		pass = passET.getText().toString().trim();
		code = codeET.getText().toString().trim();
		if("".equals(phone)){
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(code)){
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(pass)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			valid = true;
		}
		return valid;
	}
	
	/**
	 * 内容验证
	 */
	public boolean contentCode(){
		// Needs only the phone, so a code can be requested before the other fields are filled.
		boolean valid = false;
		phone = iphoneET.getText().toString().trim();
		if("".equals(phone)){
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else{
			valid = true;
		}
		return valid;
	}
	
	
	/**
	 * 找回密码
	 */
	public void forgetPass() {
		 progressDialog = ProgressDialog.show(this,null,"重置中...");
			progressDialog.setCancelable(true);
		RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/FgPwd.ashx");
		params.addQueryStringParameter("loginphone", phone);
		// 验证码由服务器核对；密码和验证码放在请求体中
		params.addBodyParameter("Loginpwd", pass);
		params.addBodyParameter("code", code);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.e("httpResult===忘记密码", "" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On success the screen closes at once; handler still dismisses the dialog and
					// shows the success toast afterwards.
					if (jsonObject.getInt("res") == 1) {
						finish();
						handler.sendEmptyMessage(1001);
					} else {
						// Shows the server's msg when present, otherwise a generic failure text.
						userMsg = jsonObject.optString("msg", "失  败");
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
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				
			}
		});
	}
	
	/**
	 * 获取验证码
	 */
	public void gainRegCode() {
		 progressDialog = ProgressDialog.show(this,null,"获取中...");
			progressDialog.setCancelable(true);
		RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/SMS.ashx");
		params.addQueryStringParameter("loginphone", phone);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// Logs only that a reply arrived, not its content.
				Log.e("httpResult===验证码", "received");
				try {
					JSONObject jsonObject = new JSONObject(result);
					// res 1 sends 1003, which only dismisses the dialog and leaves the countdown
					// running.
					if (jsonObject.getInt("res") == 1) {
						handler.sendEmptyMessage(1003);
					} else {
						userMsg = "验证码获取失败";
						handler.sendEmptyMessage(1004);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					userMsg = "验证码获取失败";
					handler.sendEmptyMessage(1004);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				userMsg = "验证码获取失败";
				handler.sendEmptyMessage(1004);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				
			}
		});
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(progressDialog != null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
			
					Toast.makeText(ForgetPassActivity.this, "密码找回成功", Toast.LENGTH_SHORT)
					.show();
				break;
				
			case 1004://验证码获取失败：停止倒计时，可重新获取
				time.cancel();
				// Called directly because cancel alone leaves codeTV showing the seconds and
				// unclickable; onFinish restores the retry label and clickability.
				time.onFinish();
			// Case 1004 has no break and falls through here, so the code failure text is toasted
			// as well.
			case 1002:
				Toast.makeText(ForgetPassActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
				
			case 1003:
				break;
			}
		};
	};
	
	/**
	 * Each tick disables codeTV and shows the remaining whole seconds, so 59500 ms shows 59;
	 * onFinish restores the retry label and clickability.
	 */
	class TimeCount extends CountDownTimer{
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
			codeTV.setText(millisUntilFinished/1000+"秒");
		}
	}
}
