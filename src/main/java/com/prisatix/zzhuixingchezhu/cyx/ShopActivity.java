/*
 * Lists shop products in a pull-to-refresh grid, filtered by a dealer and a car model chosen from
 * a bottom dialog. onCreate starts three independent requests: products, dealers and car models.
 * The dealer and car-model lists are read later when the filter dialog opens. Every product load
 * goes through gainShop, which shows a progress dialog, clears the list and queries with the
 * current companyId and cartypeId. The Handler then rebuilds the grid on 1001 or refreshes the
 * emptied one on 1002. Tapping a product opens ShopInfoActivity with its product id.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prisatix.adapter.CompanyAdapter;
import com.prisatix.adapter.STypeAdapter;
import com.prisatix.adapter.ShopAdapter;
import com.prisatix.eneity.AgencyInfo;
import com.prisatix.eneity.ShopInfo;
import com.prisatix.eneity.TypeInfo;
import com.prisatix.pub.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.shop)
public class ShopActivity extends Activity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@ViewInject(R.id.titleTV)
	private TextView titleTV;

	@ViewInject(R.id.shopList)
	private PullToRefreshGridView shopList;

	@ViewInject(R.id.areaRel)
	private RelativeLayout areaRel;

	@ViewInject(R.id.cartypeLin)
	private LinearLayout cartypeLin;

	Dialog dialog;
	ListView typeList;

	CompanyAdapter companyAdapter;// 经销商
	STypeAdapter typeAdapter;// 车型
	ShopAdapter shopAdapter;// 商品
	ProgressDialog progressDialog;

	/**
	 * Cleared at the start of each gainShop and replaced by the server's elements on success;
	 * onItemClick indexes into whichever list is current.
	 */
	List<ShopInfo.ShopEntity> shopinfoList = new ArrayList<ShopInfo.ShopEntity>();
	ShopInfo shopInfo = new ShopInfo();

	/**
	 * Both filters start empty and are always sent as query parameters. Choosing one in the dialog
	 * keeps the other, so filters combine.
	 */
	String companyId = "";// 区域
	String cartypeId = "";// 车型

	/**
	 * ainfoList and tinfoList only grow by addAll; the "One" lists hold the latest parsed batch
	 * before it is appended.
	 */
	ArrayList<AgencyInfo> ainfoList = new ArrayList<AgencyInfo>();// 存放经销商
	ArrayList<AgencyInfo> ainfoListOne = new ArrayList<AgencyInfo>();// 存放经销商
	ArrayList<TypeInfo> tinfoList = new ArrayList<TypeInfo>();// 存放车型
	ArrayList<TypeInfo> tinfoListOne = new ArrayList<TypeInfo>();// 存放车型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Constants.activity.add(this);
		titleTV.setText("商城");
		gainShop();
		gainCompany();
		gainCarType();
		// Listeners are attached after the three requests have been started; the responses arrive
		// asynchronously, so this order is harmless.
		init();
	}

	public void init() {
		shopList.setOnItemClickListener(this);
		// 设定下拉刷新监听事件
		shopList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 设置最近一次更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				gainShop();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				shopList.onRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ShopActivity.this, ShopInfoActivity.class);
		// The grid position is used directly as the index into shopinfoList.
		intent.putExtra("proId", shopinfoList.get(position).getProductId());
		startActivity(intent);
	}

	@Event(type = View.OnClickListener.class, value = { R.id.returnBtn,
			R.id.areaRel, R.id.cartypeLin })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.areaRel:// 区域
			showDialog("区域", 1);
			break;
		case R.id.cartypeLin:// 车型
			showDialog("车型", 2);
			break;
		default:
			break;
		}
	}

	/**
	 * The same ListView layout serves both filters: type 1 lists dealers from ainfoList, and any
	 * other value lists car models from tinfoList. Picking a row stores that id, reloads products
	 * and closes the dialog.
	 */
	public void showDialog(String title, final int type) {// 显示弹出框
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.sh_dialog_type);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimBottom); // 设置对话框的样式
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager wm = this.getWindowManager();
		// The bottom dialog spans the full display width.
		lp.width = wm.getDefaultDisplay().getWidth();
		window.setAttributes(lp);
		TextView titleTV = (TextView) dialog.findViewById(R.id.titleTV);
		titleTV.setText(title);
		ImageView finishImg = (ImageView) dialog.findViewById(R.id.finishImg);
		finishImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		typeList = (ListView) dialog.findViewById(R.id.typeList);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (type == 1) {// 经销商
					companyId = ainfoList.get(position).getId();
					gainShop();
					dialog.dismiss();
				} else {// 车型
					cartypeId = tinfoList.get(position).getId();
					gainShop();
					dialog.dismiss();
				}
			}
		});
		if (type == 1) {
			companyAdapter = new CompanyAdapter(this, ainfoList);
			typeList.setAdapter(companyAdapter);
			companyAdapter.notifyDataSetChanged();
		} else {
			typeAdapter = new STypeAdapter(this, tinfoList);
			typeList.setAdapter(typeAdapter);
			typeAdapter.notifyDataSetChanged();
		}
		dialog.show();
	}

	// 获取商品
	public void gainShop() {
		// A new cancelable progress dialog is shown on every call; the Handler cancels it on
		// whatever message arrives next.
		progressDialog = ProgressDialog.show(this, null, "获取中...");
		progressDialog.setCancelable(true);
		// The list is emptied before the request, so a failure leaves an empty grid once 1002
		// notifies the adapter.
		shopinfoList.clear();
		RequestParams params = new RequestParams(Constants.SERVERURL
				+ "/Api/Products.ashx");
		params.addQueryStringParameter("dealerid", companyId);
		params.addQueryStringParameter("cmodelsid", cartypeId);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.e("httpResult===获取商品", result + "");
				try {
					// Gson maps the whole response into ShopInfo. Parse errors, a res other than
					// 1, and network errors all end in 1002.
					shopInfo = Constants.gson.fromJson(result, ShopInfo.class);
					if (shopInfo.getRes() == 1) {
						shopinfoList = shopInfo.getElements();
						handler.sendEmptyMessage(1001);
					} else {
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(1002);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(1002);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	// 获取经销商
	public void gainCompany() {
		RequestParams params = new RequestParams(Constants.SERVERURL
				+ "/Api/Dealer.ashx");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.e("httpResult===获取经销商", result + "");
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("res") == 1) {
						String elements = json.getString("elements");
						// 将JSONArray转换成JsonArray
						JsonArray elementsArray = (JsonArray) Constants.parser
								.parse(elements);
						ainfoListOne = Constants.gson
								.fromJson(elementsArray,
										new TypeToken<ArrayList<AgencyInfo>>() {
										}.getType());
						// Appending means that a second call would duplicate entries; here the
						// method runs only from onCreate.
						ainfoList.addAll(ainfoListOne);
						// The Handler has no case for 1003, so it falls to default; the dealer
						// list is used only when showDialog(…, 1) builds its adapter.
						handler.sendEmptyMessage(1003);
					} else {
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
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

	// 获取车型
	public void gainCarType() {
		RequestParams params = new RequestParams(Constants.SERVERURL
				+ "/Api/Cmodels.ashx");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.e("httpResult===获取车型", result + "");
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("res") == 1) {
						String elements = json.getString("elements");
						// 将JSONArray转换成JsonArray
						JsonArray elementsArray = (JsonArray) Constants.parser
								.parse(elements);
						tinfoListOne = Constants.gson
								.fromJson(elementsArray,
										new TypeToken<ArrayList<TypeInfo>>() {
										}.getType());
						tinfoList.addAll(tinfoListOne);
						// Like 1003, code 1004 falls to the Handler's default branch; tinfoList is
						// read when the car-model dialog opens.
						handler.sendEmptyMessage(1004);
					} else {
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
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
	 * Runs on the UI thread. Each message first cancels progressDialog, then 1001 and 1002 also
	 * call onRefreshComplete, so a pull-down gesture always finishes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				// The adapter is built over the current shopinfoList, which onSuccess had pointed
				// at the newly parsed list.
				shopAdapter = new ShopAdapter(ShopActivity.this, shopinfoList);
				shopList.setAdapter(shopAdapter);
				shopAdapter.notifyDataSetChanged();
				shopList.onRefreshComplete();// 刷新完成
				break;
			case 1002:// 失败：gainShop 已清空的列表也要刷新到界面上
				if (shopAdapter != null) shopAdapter.notifyDataSetChanged();
				shopList.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};
}
