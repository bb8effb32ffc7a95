/*
 * Lets the user submit a refund reason for one order, with the order id taken from the "orderId"
 * intent extra. The activity registers itself in the shared Constants.activity list while it is
 * alive, so a push logout can finish it. Submitting first checks that a reason was entered. It
 * then sends a GET to OrderReturn.ashx, and the reply goes to the handler as code 1001 for success
 * or 1002 for failure, which closes the progress dialog and shows a toast.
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

import com.prisatix.pub.Constants;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 说明：申请退款
 */
@ContentView(R.layout.arefund)
public class ARefundActivity extends Activity{
	
	@ViewInject(R.id.titleTV)
	private TextView titleTV;
	
	
	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@ViewInject(R.id.submitBtn)
	private Button submitBtn;
	
	@ViewInject(R.id.contentET)
	private EditText contentET;
	
	
	String orderId;
	
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		// Must be paired with the removal in onDestroy, or the list keeps a reference to a
		// destroyed activity.
		Constants.activity.add(this);
		titleTV.setText("申请退款");
		
		// Null when the caller gave no "orderId" extra, and that value is passed straight into the
		// request.
		orderId = getIntent().getStringExtra("orderId");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constants.activity.remove(this);
	}
	
	@Event(type = View.OnClickListener.class, value = { R.id.returnBtn, R.id.submitBtn })
	private void onButtonClick(View v) {

		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
			
		case R.id.submitBtn:
			String content = contentET.getText().toString().trim();
			// A reason made only of whitespace trims to empty and is stopped here, before any
			// dialog or request.
			if (null == content || ("").equals(content)) {
				Toast.makeText(ARefundActivity.this, "请输入退款原因", Toast.LENGTH_SHORT).show();
				return;
			}
			ApplyRefund();
			break;
			
		}
	}
	
	
	public void ApplyRefund() {
		progressDialog = ProgressDialog.show(ARefundActivity.this, null, "提交中...");
		// Cancelable; the handler closes it on every answer, a failed one included.
		progressDialog.setCancelable(true);

		RequestParams params = new RequestParams(Constants.SERVERURL+"/Api/OrderReturn.ashx");

		params.addQueryStringParameter("orderid", orderId);
		// Reads the field again with the same trim, so it matches the text that was checked unless
		// the text changed in between.
		params.addQueryStringParameter("reason", contentET.getText().toString().trim());

		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String arg0) {
				Log.e("httpResult===申请退款提交", arg0 + "");
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					// A reply without a numeric "res" throws in getInt and lands in the catch as
					// 1002, and any value other than 1 is also treated as failure.
					if (jsonObject.getInt("res") == 1) {
						// finish only schedules the close, so the handler still runs afterwards
						// and shows the success toast.
						ARefundActivity.this.finish();
						handler.sendEmptyMessage(1001);
					}else{
						handler.sendEmptyMessage(1002);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1002);
				}
				
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				handler.sendEmptyMessage(1002);
			}

			// A cancelled request sends no message, so the handler never runs for it.
			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onFinished() {

			}

		});
	}
	
	
	
	/**
	 * Created during construction on the main thread, so its messages run there and can touch the
	 * dialog and show toasts.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Null only when no request has been started yet.
			if (progressDialog != null) {
				progressDialog.cancel();
			}

			switch (msg.what) {
			case 1001:
				Toast.makeText(ARefundActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
				break;

			// A rejected or failed request closes the progress dialog and says so.
			case 1002:
				Toast.makeText(ARefundActivity.this, "申请失败", Toast.LENGTH_SHORT).show();
				break;

			}

		}

	};

}
