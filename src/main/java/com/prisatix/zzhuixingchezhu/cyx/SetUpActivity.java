/*
 * Shows the settings screen: an about page, a customer phone list dialog, feedback that requires
 * login, an update check and logout. onCreate fetches the phone list in the background and reads
 * the installed version code. Network results come back to the Handler as message codes: 1002
 * shows a toast from userMsg and 1005 runs checkVersion. GainVer and checkVersion share the
 * serverVersion and upLoadApkUrl fields, which GainVer writes before it sends 1005. onStart
 * re-checks the stored userId so the logout button matches the current login state.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.prisatix.adapter.PhoneAdapter;
import com.prisatix.eneity.CSPhoneInfo;
import com.prisatix.help.HandleEvent;
import com.prisatix.help.MyThreadFactory;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.set_up)
public class SetUpActivity extends Activity {
	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@ViewInject(R.id.titleTV)
	private TextView titleTV;

	@ViewInject(R.id.oneRel)
	private RelativeLayout oneRel;

	@ViewInject(R.id.twoRel)
	private RelativeLayout twoRel;

	@ViewInject(R.id.threeRel)
	private RelativeLayout threeRel;

	@ViewInject(R.id.fourRel)
	private RelativeLayout fourRel;

	@ViewInject(R.id.outLogBtn)
	private Button outLogBtn;

	/**
	 * Assigned only inside showDialog, so it is null until the phone dialog has been opened once.
	 */
	private ListView phoneList;

	Dialog dialog;

	Intent intent = null;
	/**
	 * gainPhone replaces this list when its response arrives; showDialog binds whatever list is
	 * current, so opening the dialog before the response arrives shows an empty list.
	 */
	ArrayList<CSPhoneInfo> cspinfoList = new ArrayList<CSPhoneInfo>();
	PhoneAdapter phoneAdapter;
	ProgressDialog progressDialog;
	String userMsg;
	/**
	 * Both versions are compared as floats and stay 0 until set; for example versionCode 12
	 * becomes 12.0, and a server value "13" becomes 13.0.
	 */
	float localVersion;
	float serverVersion;
	String upLoadApkUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Constants.activity.add(this);
		titleTV.setText("设置");
		gainPhone();
		initGlobal();
	}

	/**
	 * Runs from onStart, so the button is correct again on return from LoginActivity; a missing or
	 * empty userId counts as logged out.
	 */
	public void init() {
		String userId = SharePreferenceUtil.getFromSP(this, "userId");
		if (userId != null && !"".equals(userId)) {
			outLogBtn.setVisibility(View.VISIBLE);
		} else {
			outLogBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		init();
	}

	/**
	 * Created on the UI thread, so the worker thread in GainVer can safely hand results back
	 * through it. Every message first cancels progressDialog if one exists. Code 1001 from
	 * gainPhone has no case here and is otherwise ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1002://失败
				// userMsg must be set before 1002 is sent, because the toast text is read here.
				Toast.makeText(SetUpActivity.this, userMsg, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1005:
				checkVersion();
				break;
			}
		}
	};

	@Event(type = View.OnClickListener.class, value = { R.id.returnBtn,
			R.id.oneRel, R.id.twoRel, R.id.threeRel, R.id.fourRel,
			R.id.outLogBtn })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.oneRel:// 关于软件
			intent = new Intent(SetUpActivity.this, WebViewActivity.class);
			intent.putExtra("url", Constants.SERVERURL
					+ "/Admin/about/AboutWeb.aspx");
			intent.putExtra("title", "关于软件");
			startActivity(intent);
			break;
		case R.id.twoRel:
			showDialog();
			break;
		case R.id.threeRel://意见反馈
			String userId = SharePreferenceUtil.getFromSP(this, "userId");
			if (userId == null || "".equals(userId)) {
				//跳转至登录界面
				intent = new Intent(SetUpActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(SetUpActivity.this, SuggestActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.fourRel:// 检查更新
			GainVer();
			break;
		case R.id.outLogBtn://退出登录
			// Storing an empty userId is what init and the feedback branch treat as logged out;
			// the hideView event lets other screens react.
			SharePreferenceUtil.saveToSP(this, "userId", "");
			EventBus.getDefault().post(new HandleEvent("hideView"));
			finish();
			break;
		default:
			break;
		}
	}
	
	public void showDialog() {// 显示弹出框
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_phone);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager wm = this.getWindowManager();
		// The dialog is sized to 90% of the display width, for example 0.9 × 1080 = 972.0, which
		// is cast to 972 px.
		lp.width = (int) (0.9 * wm.getDefaultDisplay().getWidth());
		Button cancleBtn = (Button) dialog.findViewById(R.id.cancleBtn);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		phoneList = (ListView) dialog.findViewById(R.id.phoneList);
		// A new adapter is built on every open, over the list that cspinfoList refers to at that
		// moment.
		phoneAdapter = new PhoneAdapter(SetUpActivity.this, cspinfoList);
		phoneList.setAdapter(phoneAdapter);
		phoneAdapter.notifyDataSetChanged();
		dialog.show();
	}
	
	//获取电话
	public void gainPhone() {
		RequestParams params = new RequestParams(Constants.SERVERURL
				+ "/Api/Phone.ashx");
		// On res == 1 the phone list is replaced and 1001 is sent. Any other res sets userMsg and
		// sends 1002. A JSONException, onError and cancellation only print or do nothing, so no
		// toast appears.
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.e("httpResult===电话列表", result + "");
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("res") == 1) {
						String elements = json.getString("elements");
						//将JSONArray转换成JsonArray
						JsonArray elementsArray = (JsonArray) Constants.parser
								.parse(elements);
						cspinfoList = Constants.gson
								.fromJson(elementsArray,
										new TypeToken<ArrayList<CSPhoneInfo>>() {
										}.getType());
						handler.sendEmptyMessage(1001);
					} else {
						userMsg = "失  败";
						handler.sendEmptyMessage(1002);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 初始化本地版本号
	 */
	public void initGlobal() {
		try {
			// The int versionCode is widened to float. If this lookup fails, localVersion stays 0,
			// so any positive server version compares as newer.
			localVersion = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取服务器的版本号
	 */
	public void GainVer() {
		// Runs on the MyThreadFactory executor because the blocking HttpClient call must stay off
		// the UI thread.
		MyThreadFactory.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String url = Constants.VERSIONURL + "/json/version.aspx?appid=YOUR_APP_ID";// 请求URL
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost(url);

				try {
					HttpResponse response = httpClient.execute(request);
						HttpEntity entity = response.getEntity();
						// A non-200 status, or a res other than 1, sends no message, so the user
						// gets no feedback.
						if (response.getStatusLine().getStatusCode() == 200) {
						// 获取服务器发送的数据
						String httpResult = EntityUtils.toString(entity);
							// 解析获取的字符串
							JSONObject jsonObject = new JSONObject(httpResult);
							int res = jsonObject.getInt("res");
							if (res == 1) {
								// 获取服务器发送的版本号
								String version = jsonObject.getString("ver_and");
								// 将其转换为float
								serverVersion = Float.parseFloat(version);
							upLoadApkUrl = jsonObject.getString("durl_and");
							handler.sendEmptyMessage(1005);
								}
							}
						} catch (Exception e) {
					e.printStackTrace();
					userMsg = "检查更新失败";
					handler.sendEmptyMessage(1002);
				}
			}
		});
	}

	/**
	 * 比较版本号
	 */
	public void checkVersion() {
		// Only a strictly greater server version offers the upgrade; equal versions take the else
		// branch.
		if (localVersion < serverVersion) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("软件升级")
					.setMessage("发现新版本,建议立即更新使用.")
					.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								// UpdateService receives the app name resource id and the download
								// URL from the last GainVer response.
								Intent updateIntent = new Intent(
										SetUpActivity.this, UpdateService.class);
									// 将新版app的名称及下载地址传过去
									updateIntent.putExtra("titleId",
											R.string.app_name);
									updateIntent
											.putExtra("apkUrl", upLoadApkUrl);
									startService(updateIntent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			alert.create().show();
		} else {
			Toast.makeText(SetUpActivity.this, "当前已是最新版本",
					Toast.LENGTH_SHORT).show();
			// When no update is needed, a leftover download named after app_name with an .apk
			// suffix is removed from Constants.downloadDir.
			File updateFile = new File(Constants.downloadDir, this
					.getResources().getString(R.string.app_name)
					+ ".apk");
			if (updateFile.exists()) {
				updateFile.delete();
			}
		}
	}

}
