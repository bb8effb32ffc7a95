/*
 * Handles push broadcasts by reading an int "action" from the intent extras. Action 10001 delivers
 * a byte payload and action 10002 delivers a client id, which is stored. A payload of exactly
 * "loginout" shows a confirm dialog, blanks the stored userId, posts a "hideView" event and then
 * finishes every activity listed in Constants.activity. Any other payload triggers the
 * MainActivity notification calls. Every payload, "loginout" included, is appended to the shared
 * static log.
 */
package com.prisatix.push;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.prisatix.help.HandleEvent;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;
import com.prisatix.zzhuixingchezhu.cyx.MainActivity;
import com.prisatix.zzhuixingchezhu.cyx.R;

import org.greenrobot.eventbus.EventBus;

public class PushDemoReceiver extends BroadcastReceiver {

	/**
	 * Shared by all receiver instances; each payload adds its text and a newline, and nothing in
	 * this class ever clears it.
	 */
	public static StringBuilder payloadData = new StringBuilder();

	/**
	 * Overwritten on every broadcast; ifSureDialog reads it for the window manager, so that method
	 * only works after onReceive has set it.
	 */
	Context context;
	Dialog dialog;
	ProgressDialog progressDialog;
	

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.e("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		
		Log.e("GetuiSdk", "phoneId="+bundle.getString("clientid"));  
		
		this.context = context;
		
		// getInt yields 0 when "action" is absent, which falls to the default branch and does
		// nothing.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			if (payload != null) {
				// Decodes with the platform default charset.
				String data = new String(payload);
				Log.d("GetuiSdkDemo", "receiver payload : " + data);
				
				// Needs an exact, case-sensitive match; "loginout " with a trailing space is
				// treated as an ordinary payload.
				if(data.equals("loginout")){
					ifSureDialog();
					// Writes an empty userId into MainActivity.main's preferences, which
					// AddCarNumActivity later sends as the "userid" query value.
					SharePreferenceUtil.saveToSP(MainActivity.main, "userId", "");
					EventBus.getDefault().post(new HandleEvent("hideView"));
				}
				
				payloadData.append(data);
				payloadData.append("\n");
				// The logout payload was already handled above, so it gets no notification here.
				if (!data.equals("loginout")) {
					MainActivity.getNotification();
					MainActivity.showGetui();
				}
			}
			break;

		case 10002:
			// 获取clientid
			String cid = bundle.getString("clientid");  
			
			// Stored under the key "cid" through saveToMP, not saveToSP as userId is.
			SharePreferenceUtil.saveToMP(context, "cid", cid);
			Log.e("--------------", cid);
			break;

		default:
			break;
		}		
		
	}

	public void ifSureDialog() {
		// The dialog is built on the static MainActivity.main rather than the receiver's context,
		// so that activity must exist by then.
		dialog = new Dialog(MainActivity.main,R.style.MyDialog);
		dialog.setContentView(R.layout.show_dialog_gt);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();// 得到dialog的窗体
		WindowManager.LayoutParams lp = window.getAttributes();// 得到窗口的布局参数
		WindowManager wm = (WindowManager) context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);// 得到窗口管理器
		Display display = wm.getDefaultDisplay();// 得到屏幕分辨率
		// Nine tenths of the display width, truncated; a 1080-pixel-wide display gives 972.
		lp.width = (int) (display.getWidth() * 0.9);// 设置宽

		Button sureBtn = (Button)dialog.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		

		// Shown on the home screen, which is not in Constants.activity, so the dialog stays up after
		// the loop below finishes the activities and needs no system alert window (refused without
		// the overlay permission, and on Android 8 or later).
		dialog.show();
		// Skips activities already finishing, then clears the list so none of them stays
		// referenced after it finishes.
		for (Activity act : Constants.activity) {
			if (!act.isFinishing()) {
				act.finish();
			}
		}
		Constants.activity.clear();
	}

}
