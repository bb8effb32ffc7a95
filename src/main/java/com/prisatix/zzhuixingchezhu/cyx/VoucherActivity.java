/*
 * Lists the user's vouchers and opens one in VoucherInfoActivity when tapped. gainVoucher fetches
 * the list by userId and the current statusType filter, parses the elements array into vinfoList,
 * and posts 1001 (rebuild the adapter) or 1002 (toast) to the handler. The handler also ends any
 * pull-to-refresh and dismisses the loading dialog. The four filter tabs set statusType, fetch
 * again and highlight the chosen tab, while pulling the list in either direction only ends the
 * refresh without fetching.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.VoucherAdapter;
import com.prisatix.eneity.VoucherInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.voucher)
public class VoucherActivity extends Activity implements AdapterView.OnItemClickListener {
	
	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@ViewInject(R.id.voucherList)
	private PullToRefreshListView voucherList;
	
	@ViewInject(R.id.titleTV)
	private TextView titleTV;
	@ViewInject(R.id.allTV)
	private TextView allTV;
	@ViewInject(R.id.oneTV)
	private TextView oneTV;
	@ViewInject(R.id.twoTV)
	private TextView twoTV;
	@ViewInject(R.id.threeTV)
	private TextView threeTV;
	
	ProgressDialog progressDialog;
	String userMsg;
	
	/**
	 * Replaced by a new list on each successful fetch rather than filled in place.
	 */
	ArrayList<VoucherInfo> vinfoList = new ArrayList<VoucherInfo>();
	VoucherAdapter voucherAdapter;
	
	
	/**
	 * Sent as the key query parameter: empty for all, or 1, 2 or 3 for the matching tab.
	 */
	String statusType = "";
	
	/**
	 * Runs on the main thread. Code 1001 builds a new adapter because vinfoList is a new object
	 * after a fetch, and the older adapter still refers to the previous list.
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
				voucherAdapter = new VoucherAdapter(VoucherActivity.this, vinfoList);
				voucherList.setAdapter(voucherAdapter);
				voucherList.onRefreshComplete();
				voucherAdapter.notifyDataSetChanged();
				break;
			case 1002:
				voucherList.onRefreshComplete();
				Toast.makeText(VoucherActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Constants.activity.add(this);
		
		init();
		gainVoucher();
	}
	
	
	public void init(){
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleTV.setText("我的抵用券");
		
		// BOTH enables pulling down as well as pulling up.
		voucherList.setMode(PullToRefreshBase.Mode.BOTH);
		// Starts empty, so the list has an adapter before the first fetch answers.
		voucherAdapter = new VoucherAdapter(VoucherActivity.this, vinfoList);
		voucherList.setAdapter(voucherAdapter);
		voucherList.setOnItemClickListener(this);
		voucherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				voucherList.onRefreshComplete();
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down only writes the current date and time into the last-updated label
				// and ends the refresh; no request is made.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				voucherList.onRefreshComplete();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(VoucherActivity.this, VoucherInfoActivity.class);
		// Positions are offset by one, so row 1 maps to vinfoList index 0. The VoucherInfo travels
		// as a Serializable extra and is read back with getSerializableExtra.
		intent.putExtra("vinfo", vinfoList.get(position-1));
		startActivity(intent);
		
	}
	
	
	
	/**
	 * Each tab sets the filter, starts a new fetch, and colors itself darkRed and the other three
	 * reviseMiddle. The colors change at once, while the fetch answers later through the handler.
	 */
	@Event(type= View.OnClickListener.class,value={R.id.allTV,R.id.oneTV,R.id.twoTV,R.id.threeTV})
	private void onButtonClick(View v){
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.allTV:
			statusType = "";
			gainVoucher();
			allTV.setTextColor(getResources().getColor(R.color.darkRed));
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			break;
		case R.id.oneTV:
			statusType = "1";
			gainVoucher();
			allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			oneTV.setTextColor(getResources().getColor(R.color.darkRed));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			break;
		case R.id.twoTV:
			statusType = "2";
			gainVoucher();
			allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.darkRed));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			break;
		case R.id.threeTV:
			statusType = "3";
			gainVoucher();
			allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.darkRed));
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The dialog is cancelable; the handler cancels it on every answer, a failed or unreadable one
	 * included (1002).
	 */
	public void gainVoucher(){
		progressDialog = ProgressDialog.show(VoucherActivity.this, null,  "加载中...");
		progressDialog.setCancelable(true);
        RequestParams params =  new RequestParams(Constants.SERVERURL+"/Api/Coupon.ashx");
        params.addQueryStringParameter("userid",SharePreferenceUtil.getFromSP(this, "userId"));
        params.addQueryStringParameter("key",statusType);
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
			public void onSuccess(String httpResult) {
				Log.e("httpResult===抵用券列表", ""+httpResult);
	    		try {
		            	JSONObject httpJson = new JSONObject(httpResult);
		            	int res = httpJson.getInt("res");
		            	if (res==1) {
		            		// The elements value is taken as a string and parsed again with the
		            		// shared parser, so Gson can map the array to VoucherInfo objects.
		            		String elements = httpJson.getString("elements");
							// A missing "elements" key throws JSONException; a value that is not an
							// array fails the cast, which xUtils hands to onError. Both end in 1002.
							JsonArray elementsArray = (JsonArray) Constants.parser.parse(elements);
							vinfoList = Constants.gson.fromJson(elementsArray, new TypeToken<ArrayList<VoucherInfo>>() {}.getType());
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

	
}
