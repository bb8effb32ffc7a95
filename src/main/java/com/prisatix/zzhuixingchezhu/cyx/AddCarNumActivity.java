/*
 * Pre-fills a form from the "userInfo" intent extra and lets the user pick a dealer from
 * AgencyListActivity. It submits a vehicle frame number with the user's name, phone and dealer id.
 * Validation checks the fields in a fixed order, and only the first empty one is reported. The
 * network reply reaches the handler as 1001 or 1002, with the failure text passed through the
 * userMsg field. On success it posts an "updateInfo" event and closes.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

import com.prisatix.eneity.AgencyInfo;
import com.prisatix.eneity.UserInfo;
import com.prisatix.help.HandleEvent;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import org.greenrobot.eventbus.EventBus;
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
 * 说明：添加车架号
 */
@ContentView(R.layout.add_carnum)
public class AddCarNumActivity extends Activity{
	
	@ViewInject(R.id.titleTV)
	private TextView titleTV;
	
	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@ViewInject(R.id.name1ET)
	private TextView name1ET;
	@ViewInject(R.id.name2ET)
	private TextView name2ET;
	@ViewInject(R.id.phoneET)
	private TextView phoneET;
	@ViewInject(R.id.carnumET)
	private EditText carnumET;
	
	@ViewInject(R.id.regverBtn)
	private Button regverBtn;
	
	@ViewInject(R.id.dealerRel)
	private RelativeLayout dealerRel;
	
	@ViewInject(R.id.dealerTV)
	private TextView dealerTV;
	
	/**
	 * Replaced by the object returned from the dealer picker.
	 */
	AgencyInfo agencyInfo = new AgencyInfo();
	/**
	 * Replaced in onCreate by the intent extra, which init then reads; a missing extra leaves it
	 * null.
	 */
	UserInfo userInfo = new UserInfo();
	
	
	ProgressDialog progressDialog;
	
	public static final int DEALER = 1;
	/**
	 * contentReg fills the form values and gainRegister reads them, so the validation must run
	 * first. dealerId is set only by the dealer picker. userMsg is set just before each 1002
	 * message.
	 */
	String phone, name1, name2 , dealer, carnum, dealerId, whereId, pass, userMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Constants.activity.add(this);
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		
		titleTV.setText("添加车架号");
		
		init();
	}
	
	public void init() {
		name1ET.setText(userInfo.getFName());
		name2ET.setText(userInfo.getLName());
		phoneET.setText(userInfo.getPhone());
		dealerTV.setText(userInfo.getDealer());
	}
	
	@Event(type = View.OnClickListener.class, value = { R.id.returnBtn, R.id.regverBtn, R.id.dealerRel })
	private void onButtonClick(View v) {

		switch (v.getId()) {
		case R.id.returnBtn:
			this.finish();
			break;
			
		case R.id.regverBtn:
			if(contentReg()){
				gainRegister();
			}
			break;

		case R.id.dealerRel:
			// The DEALER request code routes the picker's answer to onActivityResult.
			startActivityForResult(new Intent(this, AgencyListActivity.class), DEALER);
			break;
		}
	}
	
	
	/**
	 * Each field is checked in turn: surname, given name, phone, dealer, then frame number. For
	 * example, a filled surname with a blank given name shows only the given-name toast and
	 * returns false, so no request is sent.
	 */
	public boolean contentReg(){
		boolean flag = false;
		phone = phoneET.getText().toString().trim();
		name1 = name1ET.getText().toString().trim();
		name2 = name2ET.getText().toString().trim();
		dealer = dealerTV.getText().toString().trim();
		carnum = carnumET.getText().toString().trim();
		
		if("".equals(name1)){
			Toast.makeText(AddCarNumActivity.this, "姓不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(name2)){
			Toast.makeText(AddCarNumActivity.this, "名不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(phone)){
			Toast.makeText(AddCarNumActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(dealer)){
			Toast.makeText(AddCarNumActivity.this, "经销商不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(carnum)){
			Toast.makeText(AddCarNumActivity.this, "车架号不能为空", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		return flag;
	}
	
	// 提交车架号
	public void gainRegister() {
		progressDialog = ProgressDialog.show(AddCarNumActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);

		RequestParams params = new RequestParams(Constants.SERVERURL+"/Api/AddCNumber.ashx");

		params.addQueryStringParameter("phone", phone);
		// Read at send time, so this is empty after a push logout has blanked it.
		params.addQueryStringParameter("userid", SharePreferenceUtil.getFromSP(AddCarNumActivity.this, "userId"));
		params.addQueryStringParameter("firstname", name1);
		params.addQueryStringParameter("lastname", name2);
		// Null unless a dealer was picked, even when dealerTV shows the dealer pre-filled from
		// userInfo.
		params.addQueryStringParameter("dealerid", dealerId);
		params.addQueryStringParameter("cnumber", carnum);

		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String arg0) {
				Log.e("httpResult===添加车架号", arg0 + "");
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					
					if (jsonObject.getInt("res") == 1) {
						handler.sendEmptyMessage(1001);
					}else{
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
			public void onError(Throwable arg0, boolean arg1) {
				userMsg = "失  败";
				handler.sendEmptyMessage(1002);
			}

			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onFinished() {

			}

		});
	}
	
	
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 
		switch (requestCode) {
		case DEALER:
			if (RESULT_OK == resultCode) {
				// Assumes the picker returns data with an "agencyInfo" extra whenever it reports
				// RESULT_OK; a cancelled pick leaves the previous dealer untouched.
				agencyInfo = (AgencyInfo) data.getSerializableExtra("agencyInfo");
				dealerTV.setText(agencyInfo.getName());
				dealerId = agencyInfo.getId();
			}
			break;
			
		}
	}
	
	
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Cancelled before each branch, so a failed answer also closes the dialog.
			if (progressDialog != null) {
				progressDialog.cancel();
			}

			switch (msg.what) {
			case 1001:
				// Posted before finishing, so subscribers can refresh the user data while this
				// screen closes.
				EventBus.getDefault().post(new HandleEvent("updateInfo"));
				AddCarNumActivity.this.finish();
				Toast.makeText(AddCarNumActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				break;

			case 1002:
				// Always "失  败" in the current paths, because every sender of 1002 sets it first.
				Toast.makeText(AddCarNumActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;

			}

		}

	};

}
