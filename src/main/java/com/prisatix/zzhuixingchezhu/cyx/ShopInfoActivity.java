/*
 * Shows one shop product's detail and lets a signed-in user order it. onCreate reads the product
 * id from the intent and fetches the detail. Each network callback stores its result, or an error
 * text, in a field and posts a message code to the handler. The handler closes any loading dialog,
 * then fills the views, shows a toast or moves to the next step. Paying runs in a fixed order:
 * with no stored user id it opens the login screen; otherwise Check.ashx is asked first, its code
 * 1 shows the review dialog and any other code places the order, and a successful order opens
 * OrderPayActivity.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.eneity.POrderInfo;
import com.prisatix.eneity.ProductInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description: 商城详情
 */
@ContentView(R.layout.shop_info)
public class ShopInfoActivity extends Activity {

	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@ViewInject(R.id.titleTV)
	private TextView titleTV;
	
	@ViewInject(R.id.imgView)
	private ImageView imgView;
	@ViewInject(R.id.nameTV)
	private TextView nameTV;
	@ViewInject(R.id.commanyTV)
	private TextView commanyTV;
	@ViewInject(R.id.proTV)
	private TextView proTV;
	@ViewInject(R.id.oldPriceTV)
	private TextView oldPriceTV;
	@ViewInject(R.id.newPriceTV)
	private TextView newPriceTV;
	@ViewInject(R.id.priceTV)
	private TextView priceTV;
	@ViewInject(R.id.contentTV)
	private TextView contentTV;
	@ViewInject(R.id.payTV)
	private TextView payTV;
	
	/**
	 * Both are set in Assign to the display width, so the product image is drawn square.
	 */
	int width,height;
	
	/**
	 * proId comes from the "proId" intent extra and is sent as productsid to both the detail and
	 * the order request; userMsg is written by a callback just before it posts 1002 and is read by
	 * the handler's toast.
	 */
	String proId,userMsg;
	ProductInfo productInfo = new ProductInfo();
	/**
	 * Replaced by the parsed order reply, then passed whole to OrderPayActivity as the
	 * "porderInfo" extra under 1003.
	 */
	POrderInfo porderInfo = new POrderInfo();
	
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Constants.activity.add(this);
		proId = getIntent().getStringExtra("proId");
		titleTV.setText("商城详情");
		// Runs after the view injection, because the reply ends in Assign, which writes to the
		// injected views.
		gainConInfo();
	}

	@Event(value = { R.id.returnBtn,R.id.payTV }, type = OnClickListener.class)
	private void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.payTV:
			String userId = SharePreferenceUtil.getFromSP(ShopInfoActivity.this, "userId");
			// A missing or empty stored user id counts as signed out, so no request is sent and
			// only the login screen opens.
			if (userId == null || "".equals(userId)) {
				Intent intent = new Intent(ShopInfoActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				gainIfCarNumOK();
			}
			break;
		}
	}

	/**
	 * 车架号审核提示
	 */
	public void carNumDialog() {
		final Dialog dialog = new Dialog(ShopInfoActivity.this, R.style.MyDialog);
		dialog.setContentView(R.layout.show_carnum_dialog);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
	    WindowManager wm = (WindowManager) ShopInfoActivity.this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// The dialog window is set to 90% of the display width, e.g. a 1080 px wide display gives
		// 972 px.
		lp.width = (int) (0.9 * wm.getDefaultDisplay().getWidth());
		TextView sureTV = (TextView) dialog.findViewById(R.id.sureTV);
		sureTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Made as a field while the activity is built on the main thread, so handleMessage runs on the
	 * UI thread and may touch views. Codes: 1001 fills the detail, 1002 toasts userMsg, 1003 opens
	 * payment, 1005 shows the review dialog and 1006 places the order.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cancelling before the switch means every code, failures included, takes down
			// whichever loading dialog was shown last.
			if(progressDialog != null) progressDialog.cancel();
			switch (msg.what) {
			case 1001:
				Assign();
				break;
			case 1002:
				Toast.makeText(ShopInfoActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				Intent intent = new Intent(ShopInfoActivity.this, OrderPayActivity.class);
				intent.putExtra("porderInfo", porderInfo);
				startActivity(intent);
				break;
			case 1005:
				carNumDialog();
				break;
			case 1006:
				// The order request starts only from here, after the check reply chose 1006.
				gainPlaceOrder();
				break;
			}
		}
	};
	
	public void Assign(){
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// Height copies width, so e.g. a 720 px wide display gives a 720 × 720 image.
		width = wm.getDefaultDisplay().getWidth(); height = width;
		x.image().bind(imgView,productInfo.getProductDetailPic());
		LayoutParams lp = imgView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		imgView.setLayoutParams(lp);
		nameTV.setText(productInfo.getMask());
		commanyTV.setText(productInfo.getDealerName());
		proTV.setText(productInfo.getProductName());
		oldPriceTV.setText("套餐原价￥ "+productInfo.getDisplayPrice());
		// setFlags replaces the paint's flags, leaving only the strike-through flag, so the
		// original price is drawn crossed out.
		oldPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		newPriceTV.setText("￥ "+productInfo.getProductSales());
		// The description is split on a literal '|' (escaped because split takes a regex) and each
		// part goes on its own line, e.g. "A|B" becomes "A\nB\n".
		String[] con = productInfo.getProductDesc().split("\\|");
		String showCon = "";
		for (int i = 0; i < con.length; i++) {
			showCon += con[i]+"\n";
		}
		contentTV.setText(showCon);
	}
	
	/**
	 * 获取抵用券详情
	 */
	public void gainConInfo() {
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		// A failed request posts 1002, which closes this dialog and says so.
		progressDialog.setCancelable(true);
		RequestParams params = new RequestParams(Constants.SERVERURL+ "/Api/ProductsDetail.ashx");
		params.addQueryStringParameter("productsid", proId);
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				userMsg = "加载失败";
				handler.sendEmptyMessage(1002);
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String result) {
				Log.e("httpResult===抵用券详情", result + "");
				try {
					// Parsing runs in the callback; the views are filled later on the handler
					// through 1001. An unknown product or an unreadable answer posts 1002.
					productInfo = Constants.gson.fromJson(result, ProductInfo.class);
					// Detail replies carry res as text, so it is compared with the string "1"; the
					// order reply below compares an int.
					if ("1".equals(productInfo.getRes())) {
						handler.sendEmptyMessage(1001);
					} else {
						userMsg = productInfo.getMsg();
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					userMsg = "加载失败";
					handler.sendEmptyMessage(1002);
				}
			}
		});
	}
	
	/**
	 * 商品下单
	 */
	public void gainPlaceOrder() {
		// Shown before the request and cancelled by the handler on whichever code the reply posts.
		progressDialog = ProgressDialog.show(this, null, "下单中...");
		progressDialog.setCancelable(true);
		RequestParams params = new RequestParams(Constants.SERVERURL+ "/Api/OrderInfo.ashx");
		params.addQueryStringParameter("productsid", proId);
		params.addQueryStringParameter("userid",SharePreferenceUtil.getFromSP(ShopInfoActivity.this, "userId"));
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				userMsg = "下单失败";
				handler.sendEmptyMessage(1002);
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String result) {
				Log.e("httpResult===商品下单详情", result + "");
				try {
					porderInfo = Constants.gson.fromJson(result, POrderInfo.class);
					// Only a res of 1 goes on to payment; any other value toasts the server's msg.
					if (porderInfo.getRes() == 1) {
						handler.sendEmptyMessage(1003);
					} else {
						userMsg = porderInfo.getMsg();
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					userMsg = "下单失败";
					handler.sendEmptyMessage(1002);
				}
			}
		});
	}
	
	/**
	 * 车架号是否通过审核
	 */
	public void gainIfCarNumOK(){
		// No loading dialog is shown for this check, so the handler's cancel only touches an
		// earlier dialog.
		RequestParams params = new RequestParams(Constants.SERVERURL+ "/Api/Check.ashx");
		params.addQueryStringParameter("userid",SharePreferenceUtil.getFromSP(ShopInfoActivity.this, "userId"));
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				userMsg = "下单失败";
				handler.sendEmptyMessage(1002);
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String result) {
				Log.e("httpResult===车架号是否通过审核接口", result + "");
				try {
					JSONObject json = new JSONObject(result);
					int res = json.getInt("res");
					if (res == 1) {
						// code is read only when res is 1; if it is missing, getInt throws and the
						// catch below toasts 下单失败.
						int code = json.getInt("code");
						if (code==1) {
							handler.sendEmptyMessage(1005);
						}else {
							handler.sendEmptyMessage(1006);
						}
					}else {
						// optString falls back to 下单失败 when the reply has no msg field.
						userMsg = json.optString("msg", "下单失败");
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					userMsg = "下单失败";
					handler.sendEmptyMessage(1002);
				}
			}
		});
	}
	
}
