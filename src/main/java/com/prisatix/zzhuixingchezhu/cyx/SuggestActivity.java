/*
 * Sends the user's feedback text to the server. Submit trims the input and, if it is empty, only
 * shows a toast; otherwise it sends the stored user id and the text as query parameters to
 * Feedback.ashx. The callback stores a message in userMsg and posts 1001 or 1002 to the handler,
 * which closes the loading dialog and shows that message as a toast.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description: 意见反馈
 */
@ContentView(R.layout.suggest)
public class SuggestActivity extends Activity {

	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@ViewInject(R.id.titleTV)
	private TextView titleTV;
	@ViewInject(R.id.contentET)
	private EditText contentET;
	@ViewInject(R.id.submitBtn)
	private Button submitBtn;

	/**
	 * Written by the request callback just before each post and read by the handler's toast.
	 */
	String userMsg;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Constants.activity.add(this);
		titleTV.setText("意见反馈");
	}

	@Event(value = { R.id.returnBtn, R.id.submitBtn }, type = OnClickListener.class)
	private void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.submitBtn:
			// Trimming makes whitespace-only input, e.g. "   ", count as empty, so it gets the
			// prompt toast and no request.
			String content = contentET.getText().toString().trim();
			if (content == null || "".equals(content)) {
				Toast.makeText(SuggestActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
			}else {
				submitSugg();
			}
			break;
		}
	}
	
	/**
	 * Built as a field while the activity is created on the main thread, so the toast runs on the
	 * UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message closes the progress dialog before dispatch; 1001 and 1002 show userMsg.
			if(progressDialog != null) progressDialog.cancel();
			switch (msg.what) {
			case 1001:
			case 1002:
				Toast.makeText(SuggestActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 提交意见反馈
	 */
	public void submitSugg() {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		// A failed request posts 1002, which closes this dialog and says so.
		progressDialog.setCancelable(true);
		RequestParams params = new RequestParams( Constants.SERVERURL+ "/Api/Feedback.ashx");
		params.addQueryStringParameter("userid",SharePreferenceUtil.getFromSP(SuggestActivity.this, "userId"));
		// The text is read and trimmed again here instead of being passed in from the click
		// handler.
		params.addQueryStringParameter("contents",contentET.getText().toString().trim());
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				userMsg = "失  败";
				handler.sendEmptyMessage(1002);
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String result) {
				Log.e("httpResult===意见反馈", result + "");
				try {
					JSONObject json = new JSONObject(result);
					int res = json.getInt("res");
					// A res of 1 closes the screen and toasts 反馈成功. Any other value keeps it
					// open and toasts the failure text through 1002.
					if (res == 1) {
						// finish only starts closing the screen; the message posted next is still
						// handled, so the success toast appears.
						finish();
						userMsg = "反馈成功";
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
		});
	}
}
