/*
 * Collects an owner's surname, given name, phone, dealer and frame number. It posts them to the
 * register endpoint or the add-number endpoint, depending on the whereId extra. onCreate reads the
 * extras passed in (whereId, phone, pass, code). The dealer is picked in AgencyListActivity and
 * comes back through onActivityResult, which sets dealerId. A click on regverBtn runs contentReg,
 * which copies the trimmed inputs into fields, and then gainRegister, whose callback reports only
 * through handler messages 1001 (success) and 1002 (failure with userMsg).
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.eneity.AgencyInfo;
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

/**
 * 验证车主信息
 *
 */
@ContentView(R.layout.car_info)
public class CarInfoActivity extends Activity {

	/**
	 * Filled from the form by contentReg (phone, names, dealer, carnum) or from the launching
	 * intent (pass, code, and phone before editing); gainRegister sends whatever these hold at
	 * call time.
	 */
	String phone,name1,name2,dealer,carnum,pass,code;
	
	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@ViewInject(R.id.titleTV)
	private TextView titleTV;
	
	@ViewInject(R.id.phoneET)
	private EditText phoneET;
	
	@ViewInject(R.id.name1ET)
	private EditText name1ET;
	
	@ViewInject(R.id.name2ET)
	private EditText name2ET;
	
	@ViewInject(R.id.dealerRel)
	private RelativeLayout dealerRel;
	
	@ViewInject(R.id.dealerTV)
	private TextView dealerTV;
	
	@ViewInject(R.id.carnumET)
	private EditText carnumET;
	
	@ViewInject(R.id.regverBtn)
	private Button regverBtn;
	
	String whereId;//1 注册过来 其他 添加过来
	
	/**
	 * Created by gainRegister and cancelled by handler on every result message; null until the
	 * first request.
	 */
	ProgressDialog progressDialog;
	/**
	 * userMsg carries the failure text from the network callback to handler case 1002; dealerId is
	 * set only in onActivityResult and is sent as dealerid.
	 */
	String userMsg,dealerId;
	AgencyInfo agencyInfo = new AgencyInfo();
	
	/**
	 * Request code for the dealer picker, matched in onActivityResult.
	 */
	public static final int DEALER = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		// Joins the shared activity list so that the registration success branch in handler can
		// finish this screen together with the others in it.
		Constants.activity.add(this);
		whereId = getIntent().getStringExtra("whereId");
		phone = getIntent().getStringExtra("phone");
		pass = getIntent().getStringExtra("pass");
		code = getIntent().getStringExtra("code");
		titleTV.setText("验证车主信息");
		// Only the registration flow prefills the phone from the intent; in the add flow the field
		// starts as the layout leaves it.
		if("1".equals(whereId)){
		
			phoneET.setText(phone);
		}
	}
	
	// onClick 事件注解
	@Event(type = View.OnClickListener.class,
	value = { R.id.returnBtn,R.id.regverBtn,R.id.dealerRel})
	private void onButtonClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.dealerRel:
			intent = new Intent(this,AgencyListActivity.class);
			// The chosen dealer comes back in onActivityResult under request code DEALER.
			startActivityForResult(intent, DEALER);
			break;
		case R.id.regverBtn:
			// Validation must run first because it also refreshes the fields the request reads;
			// without it the request would send old or null values.
			if(contentReg()){
				gainRegister();
			}
			break;
		case R.id.returnBtn:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 内容验证
	 */
	public boolean contentReg(){
		// Checks surname, given name, phone, dealer and frame number in that order and toasts only
		// the first empty one. For example, with surname and phone both empty, only the surname
		// message shows and false is returned.
		boolean valid = false;
		phone = phoneET.getText().toString().trim();
		name1 = name1ET.getText().toString().trim();
		name2 = name2ET.getText().toString().trim();
		dealer = dealerTV.getText().toString().trim();
		carnum = carnumET.getText().toString().trim();
		if("".equals(name1)){
			Toast.makeText(this, "姓不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(name2)){
			Toast.makeText(this, "名不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(phone)){
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(dealer)){
			Toast.makeText(this, "经销商不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(carnum)){
			Toast.makeText(this, "车架号不能为空", Toast.LENGTH_SHORT).show();
		}else{
			valid = true;
		}
		return valid;
	}
	
	
	/**
	 * 获取注册信息
	 */
	public void gainRegister() {
		 // The dialog is cancelable, but cancelling it does not stop the request; handler cancels
		 // it again when the result arrives.
		 progressDialog = ProgressDialog.show(this,null,"加载中...");
			progressDialog.setCancelable(true);
		String urlUser;
		// whereId "1" selects registration and sends login phone, password and code; any other
		// value, null included, selects the add-number endpoint with the stored userId.
		if("1".equals(whereId)){
			 urlUser = Constants.SERVERURL + "/Api/register.ashx";
		}else{
			 urlUser = Constants.SERVERURL + "/Api/AddCNumber.ashx";
		}
		RequestParams params = new RequestParams(urlUser);
		if("1".equals(whereId)){
			params.addQueryStringParameter("loginphone", phone);
			params.addBodyParameter("loginpwd", pass);//密码和验证码放在请求体中
			params.addBodyParameter("code", code);
		}else{
			params.addQueryStringParameter("phone", phone);
			params.addQueryStringParameter("userid", SharePreferenceUtil.getFromSP(this, "userId"));
		}
		params.addQueryStringParameter("firstname", name1);
		params.addQueryStringParameter("lastname", name2);
		params.addQueryStringParameter("dealerid", dealerId);
		params.addQueryStringParameter("cnumber", carnum);
		params.addQueryStringParameter("clientid", SharePreferenceUtil.getFromSP(this, "cid"));
		params.addQueryStringParameter("type", "android");
		// The callbacks touch no views; they set userMsg and send a message so that all UI work
		// happens in handler.
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.e("httpResult===注册加验证/添加车架号", "" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// res 1 means success. Otherwise the server's msg is shown, or a generic
					// failure text when msg is absent. A body that is not JSON or has no res goes
					// to the catch.
					if (jsonObject.getInt("res") == 1) {
						handler.sendEmptyMessage(1001);
					} else {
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
	 * Every message first closes the progress dialog, then acts on the outcome.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(progressDialog != null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// Registration success finishes every listed activity not already finishing, this
				// one included, and empties the list. Add success posts updateInfo on EventBus so
				// CenterActivity reloads, then closes only this screen.
				if("1".equals(whereId)){
				for (Activity activity : Constants.activity) {
					if (!activity.isFinishing()) {
						activity.finish();
					}
				}
				Constants.activity.clear();
				Toast.makeText(CarInfoActivity.this, "注册成功", Toast.LENGTH_SHORT)
						.show();
				}else{
					EventBus.getDefault().post(new HandleEvent("updateInfo"));
					finish();
					Toast.makeText(CarInfoActivity.this, "添加成功", Toast.LENGTH_SHORT)
					.show();
				}
				break;

			case 1002:
				Toast.makeText(CarInfoActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or any other result code, keeps the previous dealer.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case DEALER://结果返回 经销商
				// dealerTV shows the name so contentReg sees a non-empty dealer, while dealerId
				// keeps the id that gainRegister sends.
				agencyInfo = (AgencyInfo) data.getSerializableExtra("agencyInfo");
				dealerTV.setText(agencyInfo.getName());
				dealerId = agencyInfo.getId();
				break;

			default:
				break;
			}
		}
	}
}
