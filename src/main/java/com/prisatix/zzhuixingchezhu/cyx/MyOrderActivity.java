/*
 * Shows the user's orders in a pull-to-refresh list, filtered by a status key chosen with four
 * tabs, and opens an order's details on tap. gainOrderList sends the status key and the stored
 * user id to the order-list endpoint. Its callback parses the reply into orlistInfo and posts a
 * code to the static handler. The handler closes the progress dialog and then rebinds the list
 * (1001), shows userMsg as a toast (1002) or reloads (1003). The loader and handler are static and
 * reach the screen through main, orderList and progressDialog, so onCreate must have run before
 * any load.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.adapter.OrderAdapter;
import com.prisatix.eneity.OrderInfo;
import com.prisatix.eneity.OrderListInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyOrderActivity extends Activity implements AdapterView.OnItemClickListener{
	public static MyOrderActivity main;
	static OrderAdapter orderAdapter;
	static ArrayList<OrderInfo> oinfoList=new ArrayList<>();
	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@ViewInject(R.id.titleTV)
	private TextView titleTV;
	public static PullToRefreshListView orderList;
	static ProgressDialog progressDialog;
	@ViewInject(R.id.allTV)
	private TextView allTV;
	@ViewInject(R.id.oneTV)
	private TextView oneTV;
	@ViewInject(R.id.twoTV)
	private TextView twoTV;
	@ViewInject(R.id.threeTV)
	private TextView threeTV;
	/**
	 * Status filter sent as the key query parameter: empty for all orders, or "0", "1" or "2" from
	 * the three tabs. It keeps its last value across loads, including the reload after a delete.
	 */
	static String statusType="";
	/**
	 * Failure text set by a request callback just before it posts 1002, which the handler shows as
	 * a toast.
	 */
	static String userMsg;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.myorder);
		main=this;
		// The annotated fields stay null until injection, so this must run before titleTV is used
		// below.
		x.view().inject(this);
		Constants.activity.add(this);
		titleTV.setText("我的订单");
		init();
	}
	
	public void init(){
		orderList=(PullToRefreshListView)findViewById(R.id.orderList);
		// BOTH enables pulling in both directions, but only pull-down reloads; pull-up just ends
		// its spinner.
		orderList.setMode(PullToRefreshBase.Mode.BOTH);
		orderList.setOnItemClickListener(this);
		
		orderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				gainOrderList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) { 
				orderList.onRefreshComplete();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Loading here instead of in onCreate refreshes the list each time the screen becomes
		// visible again, such as after returning from the detail screen.
		gainOrderList();
	}

	static OrderListInfo orlistInfo=new OrderListInfo();
	static Handler handler=new Handler(){   
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message ends a request, so the dialog is closed first; for 1003, gainOrderList
			// then opens a new one.
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// A new adapter is built because the parse replaced orlistInfo with a new object
				// whose elements the old adapter does not hold.
				orderAdapter=new OrderAdapter(main,orlistInfo.getElements());
				orderList.setAdapter(orderAdapter);
				orderAdapter.notifyDataSetChanged();
				orderList.onRefreshComplete();
				break;
			case 1002:
				orderList.onRefreshComplete();
				Toast.makeText(main, userMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				// Posted after a successful delete; reloading with the current statusType keeps
				// the active tab's filter.
				gainOrderList();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent=new Intent(this,OrderInfoActivity.class);
		// The pull-to-refresh list puts one header row before the orders, so arg2-1 maps the row
		// position to an index in elements; tapping the first order gives arg2 1 and index 0.
		intent.putExtra("orderId", orlistInfo.getElements().get(arg2-1).getOrderId());
		startActivity(intent);
	}
	
	@Event(value = { R.id.returnBtn,R.id.allTV,R.id.oneTV,R.id.twoTV,R.id.threeTV }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			 finish();
			break;
		case R.id.allTV:
			// Each tab sets statusType before calling gainOrderList because the request reads it
			// when it is built. The chosen tab then turns darkRed and the others reviseMiddle.
			statusType="";
			gainOrderList();
			allTV.setTextColor(getResources().getColor(R.color.darkRed));
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			break;
		case R.id.oneTV:
			statusType="0";
			gainOrderList();
			allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			oneTV.setTextColor(getResources().getColor(R.color.darkRed));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			break;
		case R.id.twoTV:
			statusType="1";
			gainOrderList();
			allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.darkRed));
			threeTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			break;
		case R.id.threeTV:
			statusType="2";
			gainOrderList();
			allTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			oneTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			twoTV.setTextColor(getResources().getColor(R.color.reviseMiddle));
			threeTV.setTextColor(getResources().getColor(R.color.darkRed));
			break;
		default:
			break;
		}
	}
	
	public static void gainOrderList(){
		// Stored in the static field so the handler can close it; being cancelable, the user can
		// dismiss it while the request continues.
		progressDialog=ProgressDialog.show(main, null, "加载中...");
		progressDialog.setCancelable(true);	
		RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/UserOrderList.ashx");
		params.addQueryStringParameter("key", statusType);
		params.addQueryStringParameter("userid", SharePreferenceUtil.getFromSP(main, "userId"));
		x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Log.e("httpResult===我的订单", "" + result);
						try {
							orlistInfo=Constants.gson.fromJson(result, OrderListInfo.class);
							// Only res equal to 1 counts as success; any other value, a parse
							// error or a network error all end in 1002 with the same message.
							if(orlistInfo.getRes()==1){
								handler.sendEmptyMessage(1001);
							}else{
								userMsg="加载失败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg="加载失败";
							handler.sendEmptyMessage(1002);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						userMsg="加载失败";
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
	 * Removes one order on the server without showing a dialog. Success posts 1003 so the list
	 * reloads; failure posts 1002 with the delete message.
	 */
	public static void deleteOrder(String orderId){
		RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/DeleteOrder.ashx");
		params.addQueryStringParameter("orderid", orderId);
		x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Log.e("httpResult===删除订单", "" + result);
						try {
							JSONObject jb=new JSONObject(result);
							// A plain JSONObject is enough because only res is read; a missing res
							// makes getInt throw, which is handled like a failure.
							if(jb.getInt("res")==1){
								handler.sendEmptyMessage(1003);
							}else{
								userMsg="删除失败";
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							userMsg="删除失败";
							handler.sendEmptyMessage(1002);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						userMsg="删除失败";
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
}
