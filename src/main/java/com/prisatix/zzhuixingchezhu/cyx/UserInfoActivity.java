/*
 * Shows the signed-in user's profile and lets the user replace the avatar. On creation it fetches
 * the profile by the stored userId and fills the views through the handler (1003). A tap on the
 * avatar opens a sheet for camera (request 1) or gallery (request 2); both results go to the crop
 * screen (request 111), whose output path is kept in the static Constants.HEADIMG, and a
 * successful crop uploads that file. Network callbacks only set userMsg or userInfo and post a
 * code to the handler, which dismisses any progress dialog and updates the UI. An "updateInfo"
 * event received over EventBus triggers a fresh fetch.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.adapter.CarNumAdapter;
import com.prisatix.custom_rounded_pic.CircularImageOther;
import com.prisatix.dialog.ActionSheetDialog;
import com.prisatix.dialog.ActionSheetDialog.OnSheetItemClickListener;
import com.prisatix.dialog.ActionSheetDialog.SheetItemColor;
import com.prisatix.eneity.UserInfo;
import com.prisatix.help.HandleEvent;
import com.prisatix.help.MyListView;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.userinfo)
public class UserInfoActivity extends Activity {

	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@ViewInject(R.id.carnumList)
	private MyListView carnumList;
	@ViewInject(R.id.headImg)
	private CircularImageOther headImg;
	
	@ViewInject(R.id.nickRel)
	private RelativeLayout nickRel;
	
	@ViewInject(R.id.titleTV)
	private TextView titleTV;
	@ViewInject(R.id.nickTV)
	private TextView nickTV;
	@ViewInject(R.id.nameTV)
	private TextView nameTV;
	@ViewInject(R.id.phoneTV)
	private TextView phoneTV;
	@ViewInject(R.id.dealerTV)
	private TextView dealerTV;
	
	/**
	 * Set only by reviseUserInfo. The handler cancels it on every message and checks for null
	 * first, because gainUserInfo runs without a dialog.
	 */
	ProgressDialog progressDialog;
	/**
	 * Text for the 1002 toast, written by the callbacks just before they post that code.
	 */
	String userMsg;
	
	/**
	 * Replaced as a whole by each successful fetch. Assign reads it, and the nick row hands it to
	 * ReviseNickActivity as an extra.
	 */
	UserInfo userInfo = new UserInfo();
	
	CarNumAdapter carNumAdapter;
	
	Intent intent = null;
	
	/**
	 * Read once, when the activity is constructed, and compared with MEDIA_MOUNTED before photo
	 * files are written.
	 */
	String storageState = Environment.getExternalStorageState();
	
	/**
	 * Bound to the thread that creates the activity, the main thread, so the views are touched
	 * only here. Codes: 1001 means the upload was accepted, 1002 means a failure shown with
	 * userMsg, and 1003 means the profile loaded.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog !=null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// This activity is itself subscribed, so the event also reaches onUserEvent and
				// starts a second fetch besides the direct call below.
				EventBus.getDefault().post(new HandleEvent("updateInfo"));
				gainUserInfo();
				break;
			case 1002:
				Toast.makeText(UserInfoActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				Assign();
				break;
			}
		}
		
	};
	
	String filepath="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inject sets the layout from @ContentView, fills the @ViewInject fields and wires @Event
		// clicks, so it must run before any view field is used, as titleTV is just below.
		x.view().inject(this);
		Constants.activity.add(this);
		// Paired with unregister in onDestroy; without this registration onUserEvent would never
		// fire.
		EventBus.getDefault().register(this);
		titleTV.setText("个人中心");
		init();
		
		gainUserInfo();
		
	}
	
	public void init(){
		
	}
	
	/**
	 * Runs from the handler after a successful fetch. A new CarNumAdapter is built every time
	 * because userInfo is a new object after each fetch, and an earlier adapter was given the
	 * previous object's element list.
	 */
	public void Assign(){
		x.image().bind(headImg, userInfo.getHander());
		nickTV.setText(userInfo.getNick());
		nameTV.setText(userInfo.getUName());
		phoneTV.setText(userInfo.getPhone());
		dealerTV.setText(userInfo.getDealer());
		
		carNumAdapter = new CarNumAdapter(this, userInfo.getElements());
		carnumList.setAdapter(carNumAdapter);
		carNumAdapter.notifyDataSetChanged();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Delivered on the main thread; any other message text is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(HandleEvent event) {
		if ("updateInfo".equals(event.getMsg())) {
			gainUserInfo();
		}
	}

	/**
	 * The nick row passes the whole userInfo as an extra, so UserInfo has to be Parcelable or
	 * Serializable for putExtra to accept it.
	 */
	@Event(type= View.OnClickListener.class,value={R.id.returnBtn,R.id.headImg,R.id.nickRel})
	private void onButtonClick(View v){
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.headImg:
			imgsPopWin();
			break;
		case R.id.nickRel:
			intent = new Intent(this, ReviseNickActivity.class);
			intent.putExtra("userInfo", userInfo);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Uploads the cropped avatar at Constants.HEADIMG as a multipart part named pic, with userid
	 * in the query string. Only res 1 leads to 1001 (notify and reload); any other res, a
	 * transport error or an unreadable body shows the failure toast. Called only from the crop
	 * result 111.
	 */
	public void reviseUserInfo(){
		progressDialog = ProgressDialog.show(UserInfoActivity.this, null,  "加载中...");
		progressDialog.setCancelable(true);
        RequestParams params =  new RequestParams(Constants.SERVERURL+"/Api/perfect.ashx");
        params.addQueryStringParameter("userid", SharePreferenceUtil.getFromSP(this, "userId"));
        params.setMultipart(true);
        params.addBodyParameter("pic",new File(Constants.HEADIMG), "image/jpeg");
        x.http().post(params, new CommonCallback<String>() {
   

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
			public void onSuccess(String httpResult) {
				Log.e("httpResult===修改头像", ""+httpResult);
	    		try {
		            	JSONObject httpJson = new JSONObject(httpResult);
		            	int res = httpJson.getInt("res");
		            	// Only res == 1 counts as success. A body without "res" throws
		            	// JSONException, which ends as a failure (1002) like any other.
		            	if (res==1) {
		            		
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
        });
          
	}
	/**
	 * Fetches the profile by userid. On res 1 Gson maps the whole response body, not a nested
	 * field, onto UserInfo, and 1003 fills the views. Other res values, transport errors and
	 * bodies without res end in 1002. It shows no dialog of its own.
	 */
	public void gainUserInfo(){
		
        RequestParams params =  new RequestParams(Constants.SERVERURL+"/Api/Pinformation.ashx");
        params.addQueryStringParameter("userid",SharePreferenceUtil.getFromSP(this, "userId"));
        x.http().get(params,new CommonCallback<String>() {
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
			public void onSuccess(String httpResult) {
				Log.e("httpResult===个人信息", ""+httpResult);
	    		try {
		            	JSONObject httpJson = new JSONObject(httpResult);
		            	int res = httpJson.getInt("res");
		            	if (res==1) {
		            		userInfo = Constants.gson.fromJson(httpResult, UserInfo.class);
		            		handler.sendEmptyMessage(1003);
		            		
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
        });
		
	}

	/**
	 * Two-item action sheet: 拍照 leads to doTakePhoto and 相册 leads to doChoosePhoto.
	 */
	public void imgsPopWin(){
		new ActionSheetDialog(UserInfoActivity.this).
        builder().setCancelable(true).setCanceledOnTouchOutside(true).
       addSheetItem("拍照",SheetItemColor.Blue, new OnSheetItemClickListener() {
			
			
			@Override
			public void onClick(int which) {
				doTakePhoto();
			}
		}).addSheetItem("相册",SheetItemColor.Blue, new OnSheetItemClickListener() {
			
			
			@Override
			public void onClick(int which) {
				doChoosePhoto();
			}
		}).show();
	}
	/**
	 * Does nothing if the storage state read at construction was not mounted. Otherwise it creates
	 * the Zhuixingguizu folder, names the file by the current time and stores the full path in
	 * Constants.HEADIMG. The camera writes there, so onActivityResult can find the photo from that
	 * static path alone.
	 */
	public void doTakePhoto() {
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File picDir = new File((Environment.getExternalStorageDirectory()+"/Zhuixingguizu"));
			if (!picDir.exists()) {
				picDir.mkdirs();
			}
			String timestamp = (String) DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA));
			Constants.HEADIMG =Environment.getExternalStorageDirectory()+"/Zhuixingguizu/"+timestamp+".jpg";
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			
			// Same directory and file name as HEADIMG above; the two must stay in step.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,   
	            Uri.fromFile(new File((Environment.getExternalStorageDirectory()+"/Zhuixingguizu"), timestamp+".jpg")));  
			
			
			startActivityForResult(getImageByCamera, 1);
		}
	}

	public void doChoosePhoto() {
		Intent getImage = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
		
		// Request code 2; the picked image comes back as a content Uri in data.getData().
		startActivityForResult(getImage, 2);
	}
	
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    if (resultCode == Activity.RESULT_OK) {
		    	if (requestCode == 1) {
		    		System.out.println("进入拍照后回调");
		    		File tempFile = new File(Constants.HEADIMG); 
		    		// Crops the camera file in place: source and target are the same file.
		    		startPhotoZoom(Uri.fromFile(tempFile),Uri.fromFile(tempFile));
		    	}
		    	if (requestCode == 2) {
		    		// The gallery item is the crop source. A new timestamped file under the app
		    		// folder becomes the crop target and the new HEADIMG.
		    		Uri filepath = data.getData();
		    		String timestamp = (String) DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA));
		    		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
		    			File picDir = new File((Environment.getExternalStorageDirectory()+"/Zhuixingguizu"));
		    			if (!picDir.exists()) {
							picDir.mkdirs();
						}
		    		}
		    		// Assigned even when storage is not mounted; only the folder creation depends
		    		// on that check.
		    		Constants.HEADIMG =Environment.getExternalStorageDirectory()+"/Zhuixingguizu/"+timestamp+".jpg";
		    		startPhotoZoom(filepath,Uri.fromFile(new File((Constants.HEADIMG))));
		    	}
		    	if (requestCode==111) {
		    		reviseUserInfo();
				}
		    	
		    	}
		    }
	 
		// 裁剪
	    public void startPhotoZoom(Uri uri,Uri file) {
	    	// Sets the shared upfileFlag, then asks the system crop activity for a square 1:1 crop
	    	// scaled to 500 by 500. The crop is written to the given file rather than returned in
	    	// the intent (return-data false), and its result arrives as request 111.
	    	Constants.upfileFlag = true;
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, "image/*");
	        intent.putExtra("crop", "true");
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        intent.putExtra("outputX", 500);
	        intent.putExtra("outputY", 500);
	        intent.putExtra("scale", true);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
	        intent.putExtra("return-data", false);
	        intent.putExtra("noFaceDetection", true);
	        startActivityForResult(intent, 111);
	    }
}
