/*
 * Loads the dealers once in onCreate. gainAgency shows a spinner and GETs Dealer.ashx; when res is
 * 1 it parses the elements array into ainfoListOne and posts message 1001. The handler closes the
 * spinner for any message, and only on 1001 copies ainfoListOne into ainfoList and refreshes the
 * adapter. AgencyListActivity reuses all of this and adds a tap handler on the same list.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.prisatix.adapter.AgencyAdapter;
import com.prisatix.eneity.AgencyInfo;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 经销商列表 (side menu): every dealer from Dealer.ashx with its address and phone.
 */
@ContentView(R.layout.agency)
public class AgencyActivity extends Activity {
	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@ViewInject(R.id.titleTV)
	TextView titleTV;

	@ViewInject(R.id.agencyList)
	ListView agencyList;

	/**
	 * The adapter was built on ainfoList, so this list is refilled in place; ainfoListOne is
	 * replaced by each successful parse.
	 */
	ArrayList<AgencyInfo> ainfoList = new ArrayList<AgencyInfo>();
	ArrayList<AgencyInfo> ainfoListOne = new ArrayList<AgencyInfo>();
	AgencyAdapter agencyAdapter;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Constants.activity.add(this);
		titleTV.setText("经销商");
		// The adapter must exist before gainAgency, because the handler calls notifyDataSetChanged
		// on it.
		agencyAdapter = new AgencyAdapter(this, ainfoList);
		agencyList.setAdapter(agencyAdapter);
		gainAgency();
	}

	@Event(type = View.OnClickListener.class, value = { R.id.returnBtn })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// 1002, sent for any res other than 1, only closes the spinner and leaves the list as
			// it was.
			if (msg.what == 1001) {
				ainfoList.clear();
				ainfoList.addAll(ainfoListOne);
				agencyAdapter.notifyDataSetChanged();
			}
		}
	};

	// 获取经销商
	public void gainAgency() {
		progressDialog = ProgressDialog.show(this, null, "获取中...");
		// Back can dismiss the spinner; a network error or a failed parse posts no message, so
		// nothing else closes it in those cases.
		progressDialog.setCancelable(true);
		RequestParams params = new RequestParams(Constants.SERVERURL
				+ "/Api/Dealer.ashx");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.e("httpResult===经销商列表", result + "");
				try {
					JSONObject json = new JSONObject(result);
					// getInt throws if res is missing or not a number; the catch below swallows
					// that and no message is sent.
					if (json.getInt("res") == 1) {
						String elements = json.getString("elements");
						JsonArray elementsArray = (JsonArray) Constants.parser
								.parse(elements);
						// A generic list type needs a TypeToken so that Gson knows the element
						// class is AgencyInfo.
						ainfoListOne = Constants.gson.fromJson(elementsArray,
								new TypeToken<ArrayList<AgencyInfo>>() {
								}.getType());
						handler.sendEmptyMessage(1001);
					} else {
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e) {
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
}
