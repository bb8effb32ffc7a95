/*
 * Shows the user's profile page: a header image sized to the screen width, the avatar and name,
 * and five entries leading to other screens. onCreate joins the shared activity list and EventBus,
 * sizes the header, then loads the profile with gainUserInfo. An updateInfo event, such as the one
 * CarInfoActivity posts after adding a frame number, triggers the same reload. The callback maps
 * the JSON onto userInfo and signals handler, which binds the images and name or shows the failure
 * text. onDestroy undoes both registrations.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.custom_rounded_pic.CircularImageOther;
import com.prisatix.eneity.UserInfo;
import com.prisatix.help.HandleEvent;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人中心
 *
 */
@ContentView(R.layout.center)
public class CenterActivity extends Activity {

	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@ViewInject(R.id.titleTV)
	private TextView titleTV;
	
	@ViewInject(R.id.topImg)
	private ImageView topImg;
	
	@ViewInject(R.id.headImg)
	private CircularImageOther headImg;
	
	@ViewInject(R.id.oneRel)
	private RelativeLayout oneRel;
	
	@ViewInject(R.id.twoRel)
	private RelativeLayout twoRel;
	
	@ViewInject(R.id.threeRel)
	private RelativeLayout threeRel;
	
	@ViewInject(R.id.fourRel)
	private RelativeLayout fourRel;
	
	@ViewInject(R.id.fiveRel)
	private RelativeLayout fiveRel;
	
	@ViewInject(R.id.nameTV)
	private TextView nameTV;
	
	/**
	 * Reused for every navigation click.
	 */
	Intent intent = null;
	
	ProgressDialog progressDialog;
	String userMsg;
	
	/**
	 * Screen width and the derived header height, computed once in init.
	 */
	int width,height;
	
	/**
	 * Starts as an empty object, so the profile and add-number screens receive a non-null value
	 * even before a load succeeds; a successful load replaces it entirely.
	 */
	UserInfo userInfo = new UserInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Constants.activity.add(this);
		// Must pair with the unregister in onDestroy, or EventBus would keep delivering to a
		// destroyed activity.
		EventBus.getDefault().register(this);
		init();
		gainUserInfo();
	}

	public void init(){
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		// The header height is two thirds of the width, and the integer division happens first.
		// For width 1080 this gives 360*2 = 720; for width 1000 it gives 333*2 = 666 rather than
		// 667.
		height = width/3 * 2;
		ViewGroup.LayoutParams lp = topImg.getLayoutParams();
		lp.width = width;
		lp.height = height;
		topImg.setLayoutParams(lp);
		topImg.setScaleType(ImageView.ScaleType.FIT_XY);
		titleTV.setText("个人中心");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		Constants.activity.remove(this);
	}
	/**
	 * Delivered on the main thread, so gainUserInfo can show its dialog from here.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(HandleEvent event) {
		if ("updateInfo".equals(event.getMsg())) {
			gainUserInfo();
		}
	}
	
	// onClick 事件注解
		@Event(type = View.OnClickListener.class, value = { R.id.returnBtn,
				R.id.oneRel,R.id.twoRel,R.id.threeRel,
				R.id.fourRel,R.id.fiveRel})
		private void onButtonClick(View v) {
			switch (v.getId()) {
			case R.id.returnBtn:
				// Posts hideDialog to any subscriber before closing this screen.
				EventBus.getDefault().post(new HandleEvent("hideDialog"));
				finish();
				break;
				
			case R.id.oneRel:
				intent = new Intent(this, UserInfoActivity.class);
				// Passes the current userInfo, which is still the empty placeholder if no load has
				// succeeded.
				intent.putExtra("userInfo", userInfo);
				startActivity(intent);
				break;
				
			case R.id.twoRel:
				intent = new Intent(this, RevisePassActivity.class);
				startActivity(intent);
				break;
				
			case R.id.threeRel:
				intent = new Intent(this,AddCarNumActivity.class);
				intent.putExtra("userInfo", userInfo);
				startActivity(intent);
				break;
				
			case R.id.fourRel:
				intent = new Intent(this,VoucherActivity.class);
				startActivity(intent);
				break;
				
			case R.id.fiveRel:
				intent = new Intent(this,MyOrderActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}

		}
		
	/**
	 * 获取用户信息
	 */
	public void gainUserInfo() {
		progressDialog = ProgressDialog.show(this,null,"加载中...");
		progressDialog.setCancelable(true);
		RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/Pinformation.ashx");
		params.addQueryStringParameter("userid", SharePreferenceUtil.getFromSP(this, "userId"));
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.e("httpResult===个人信息", "" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On res 1, Gson maps the whole response onto UserInfo. Any other res, or a
					// body that is not JSON, shows the generic failure text.
					if (jsonObject.getInt("res") == 1) {
						userInfo = Constants.gson.fromJson(result, UserInfo.class);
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
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}
		});
	}
	
	/**
	 * Created on the main thread, so it runs there. It cancels the dialog first; case 1001 then
	 * loads the avatar and background from the URLs in userInfo and sets the name.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(progressDialog != null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				x.image().bind(headImg, userInfo.getHander());
				x.image().bind(topImg, userInfo.getBgPic());
				nameTV.setText(userInfo.getUName());
				break;
				
			case 1002:
				Toast.makeText(CenterActivity.this, userMsg, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};
}
