/*
 * Shows an order for payment and takes the user through Alipay or WeChat payment. On creation it
 * shows the order passed in the intent; if there is none, it fetches the order from the server by
 * product id and user id. The user then picks a car number from a dropdown list and a payment
 * method. Pressing pay asks the server for payment parameters for that method. Network callbacks
 * and the Alipay worker thread report back by posting a message code to the shared handler, which
 * runs the next step on the main thread. The fields porderInfo, carnumId, payType, zfbPayInfo and
 * wxPayInfo carry state between these steps.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prisatix.adapter.ChCarNumAdapter;
import com.prisatix.eneity.POrderInfo;
import com.prisatix.eneity.WXPayInfo;
import com.prisatix.eneity.ZFBPayInfo;
import com.prisatix.help.MyListView;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;
import com.prisatix.pub.PayResult;
import com.prisatix.pub.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//订单支付
@ContentView(R.layout.order_pay)
public class OrderPayActivity extends Activity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@ViewInject(R.id.titleTV)
	private TextView titleTV;

	@ViewInject(R.id.carnumTV)
	private TextView carnumTV;
	@ViewInject(R.id.tagImg)
	private ImageView tagImg;
	@ViewInject(R.id.chooseRel)
	private RelativeLayout chooseRel;
	@ViewInject(R.id.carNList)
	private MyListView carNList;
	/**
	 * Replaced in Assign by the order's own element list, so it and porderInfo.getElement() refer
	 * to the same list that backs the adapter.
	 */
	List<POrderInfo.CarNumEle> cinfoList = new ArrayList<POrderInfo.CarNumEle>();
	ChCarNumAdapter chCarNumAdapter;

	@ViewInject(R.id.orderNumTV)
	private TextView orderNumTV;
	@ViewInject(R.id.statusTV)
	private TextView statusTV;
	@ViewInject(R.id.imgView)
	private ImageView imgView;
	@ViewInject(R.id.proTV)
	private TextView proTV;
	@ViewInject(R.id.priceTV)
	private TextView priceTV;
	@ViewInject(R.id.timeTV)
	private TextView timeTV;
	@ViewInject(R.id.poundageTV)
	private TextView poundageTV;
	@ViewInject(R.id.allPriceTV)
	private TextView allPriceTV;

	@ViewInject(R.id.ylImg)
	private ImageView ylImg;
	@ViewInject(R.id.ylpayRel)
	private RelativeLayout ylpayRel;

	@ViewInject(R.id.zfbImg)
	private ImageView zfbImg;
	@ViewInject(R.id.zfbpayRel)
	private RelativeLayout zfbpayRel;

	@ViewInject(R.id.wxImg)
	private ImageView wxImg;
	@ViewInject(R.id.wxpayRel)
	private RelativeLayout wxpayRel;

	@ViewInject(R.id.payBtn)
	private Button payBtn;

	/**
	 * Replaced either by the intent extra or by the parsed server reply. It is null after onCreate
	 * when the intent has no extra, until the fetch succeeds.
	 */
	POrderInfo porderInfo = new POrderInfo();
	/**
	 * One dialog slot is shared by every request; each new request overwrites it, and the handler
	 * cancels whichever dialog is current on any message.
	 */
	ProgressDialog progressDialog;

	/**
	 * Stays null until the user taps a list row; contentPay refuses to pay while it is null or
	 * empty.
	 */
	String carnumId;// 车牌号id

	/**
	 * contentPay treats 1 as Alipay and any other value as WeChat. With the default of 1, Alipay
	 * is used if the user never taps a method.
	 */
	int payType = 1;// 选择支付方式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		x.view().inject(this);
		Constants.activity.add(this);

		// proId must be read before the branch below, because gainPlaceOrder sends it as the
		// productsid query parameter.
		porderInfo = (POrderInfo) getIntent().getSerializableExtra("porderInfo");
		proId = getIntent().getStringExtra("proId");

		titleTV.setText("订单支付");

		if (porderInfo == null) {
			gainPlaceOrder();
		} else {
			Assign();
		}

	}

	/**
	 * Touches views, so it must run on the main thread; it is reached either directly from
	 * onCreate or through handler message 1001 after a fetch.
	 */
	public void Assign() {
		String orderNum = "订单号： <font color='#590200'>" + porderInfo.getOrderNumber() + "</font>";
		// Html.fromHtml renders the font tag, so only the order number is shown in colour.
		orderNumTV.setText(Html.fromHtml(orderNum));
		statusTV.setText(porderInfo.getStatus());
		x.image().bind(imgView, porderInfo.getProductPic());
		proTV.setText(porderInfo.getProductName());
		priceTV.setText("￥" + porderInfo.getProductSales());
		timeTV.setText("下单时间：" + porderInfo.getOrderDate());
		poundageTV.setText("手续费：￥" + porderInfo.getProcessing());
		allPriceTV.setText("合计：￥" + porderInfo.getPriceCount());

		cinfoList = porderInfo.getElement();

		carNList.setOnItemClickListener(this);
		chCarNumAdapter = new ChCarNumAdapter(OrderPayActivity.this, cinfoList);
		carNList.setAdapter(chCarNumAdapter);
		chCarNumAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped row position, used as an index into the same element list the adapter
		// displays. For example, tapping the third row reads element 2's id and car number.
		carnumId = porderInfo.getElement().get(arg2).getId();
		carnumTV.setText(porderInfo.getElement().get(arg2).getCarNumber());
		carNList.setVisibility(View.GONE);
	}

	@Event(type = View.OnClickListener.class, value = { R.id.returnBtn, R.id.chooseRel, R.id.ylpayRel, R.id.zfbpayRel,
			R.id.wxpayRel, R.id.payBtn })
	private void onButtonClick(View view) {
		// Dispatches on the clicked view id; xUtils wires every id listed in the annotation to
		// this method.
		switch (view.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.chooseRel:

			// Toggles the dropdown and flips the arrow image so it matches the list's new
			// visibility.
			if (carNList.getVisibility() == View.VISIBLE) {
				carNList.setVisibility(View.GONE);
				tagImg.setBackgroundResource(R.drawable.tag_down1);
			} else {
				carNList.setVisibility(View.VISIBLE);
				tagImg.setBackgroundResource(R.drawable.tag_up);
			}

			break;
		case R.id.ylpayRel:

			ylImg.setBackgroundResource(R.drawable.check_y);
			wxImg.setBackgroundResource(R.drawable.check_w);
			zfbImg.setBackgroundResource(R.drawable.check_w);
			break;
		case R.id.zfbpayRel:

			payType = 1;
			ylImg.setBackgroundResource(R.drawable.check_w);
			wxImg.setBackgroundResource(R.drawable.check_w);
			zfbImg.setBackgroundResource(R.drawable.check_y);
			break;
		case R.id.wxpayRel:

			payType = 2;
			ylImg.setBackgroundResource(R.drawable.check_w);
			wxImg.setBackgroundResource(R.drawable.check_y);
			zfbImg.setBackgroundResource(R.drawable.check_w);
			break;
		case R.id.payBtn:

			contentPay();

			break;

		}
	}

	String proId;// 商品id
	String whereId;

	// 支付
	public void contentPay() {
		// Payment needs both an order and a chosen car number, so an empty selection stops here
		// with a toast and no request is sent.
		if (null != carnumId && !"".equals(carnumId)) {
			if (payType == 1) {
				// 支付宝支付
				submitZFBPay();
			} else {
				// 微信支付
				submitWXPay();
			}
		} else {
			Toast.makeText(OrderPayActivity.this, "请选择车架号", Toast.LENGTH_SHORT).show();
		}

	}

	// 下单详情获取
	public void gainPlaceOrder() {
		// Cancelable so the user can dismiss it. Only onSuccess below posts a message, so only a
		// successful reply makes the handler close the dialog.
		progressDialog = ProgressDialog.show(OrderPayActivity.this, null, "加载中...");
		progressDialog.setCancelable(true);

		RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/OrderInfo.ashx");
		params.addQueryStringParameter("productsid", proId);// 商品id
		params.addQueryStringParameter("userid", SharePreferenceUtil.getFromSP(OrderPayActivity.this, "userId"));
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String arg0) {
				Log.e("httpResult===商品下单详情", arg0 + "");

				try {

					// Parsing happens in the callback, but the views are filled by posting 1001 to
					// the handler. If parsing throws, nothing is posted.
					porderInfo = Constants.gson.fromJson(arg0, POrderInfo.class);

					handler.sendEmptyMessage(1001);

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		});

	}

	ZFBPayInfo zfbPayInfo = new ZFBPayInfo();

	// 支付宝支付
	public void submitZFBPay() {
		progressDialog = ProgressDialog.show(OrderPayActivity.this, null, "跳转中...");
		progressDialog.setCancelable(true);
		// Sends the order id and the chosen car number id. The reply is expected to carry the
		// Alipay merchant fields and the signing key that zfbPay and sign use.
		RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/Alipay.ashx");

		params.addQueryStringParameter("orderid", porderInfo.getOrderId());// 订单id
		params.addQueryStringParameter("cnumberid", carnumId);// 车牌号id
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				handler.sendEmptyMessage(1002);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String arg0) {
				// 返回内容含签名私钥，不写入日志
				Log.e("httpResult===支付宝支付接口", "response received");

				try {

					zfbPayInfo = Constants.gson.fromJson(arg0, ZFBPayInfo.class);

					// A res of 1 moves on to zfbPay through message 1003. Any other res, a network
					// error or a parse failure posts 1002, which shows a failure toast.
					if (zfbPayInfo.getRes() == 1) {
						handler.sendEmptyMessage(1003);

					} else {
						handler.sendEmptyMessage(1002);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1002);
				}

			}
		});

	}

	WXPayInfo wxPayInfo = new WXPayInfo();

	// 微信支付
	public void submitWXPay() {
		progressDialog = ProgressDialog.show(OrderPayActivity.this, null, "跳转中...");
		progressDialog.setCancelable(true);
		// Same request shape as the Alipay call, but to the WeChat endpoint. The reply fills
		// wxPayInfo, which payWX later copies into a PayReq.
		RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/PayOrder.aspx");

		params.addQueryStringParameter("orderid", porderInfo.getOrderId());// 订单id
		params.addQueryStringParameter("cnumberid", carnumId);// 车牌号id
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				handler.sendEmptyMessage(1002);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String arg0) {
				Log.e("httpResult===微信支付接口", arg0 + "");

				try {

					wxPayInfo = Constants.gson.fromJson(arg0, WXPayInfo.class);

					// A res of 1 posts 1004 so payWX runs on the main thread; anything else ends
					// in the 1002 failure toast.
					if (wxPayInfo.getRes() == 1) {

						handler.sendEmptyMessage(1004);

					} else {
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1002);
				}

			}
		});

	}

	/**
	 * Builds the order string from the server reply, passing the subject as both subject and body,
	 * and RSA-signs it. Only the signature is URL-encoded, then the sign and sign_type pairs are
	 * appended. For example, "partner=\"P\"&...&return_url=\"m.alipay.com\"" becomes that text
	 * followed by &sign="<encoded>"&sign_type="RSA".
	 */
	public void zfbPay() {
		/**
		 * 加签过程在客户端完成，私钥由服务端接口下发。
		 */

		// 订单
		String orderInfo = getOrderInfo(zfbPayInfo.getSubject(), zfbPayInfo.getSubject(), zfbPayInfo.getTotal_fee(),
				zfbPayInfo.getOut_trade_no());

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String zfbpayInfo = orderInfo + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";

		// payV2 blocks until the Alipay flow ends, so it runs on its own thread. Its result map is
		// posted with what=1 so the outcome is handled on the main thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderPayActivity.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(zfbpayInfo, true);

				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Created as a field initializer during activity construction, so it is bound to the main
	 * thread's looper. Every code, success or failure, first cancels the current progress dialog.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {

			case 1: {// 支付宝支付结果
				// PayResult splits the result map; a resultStatus of "9000" counts as success and
				// closes the activity, and any other status shows a failure toast.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					finish();
					Toast.makeText(OrderPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}

			case 1001:// 下单详情
				Assign();
				break;
			case 1002:// 支付
				Toast.makeText(OrderPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				break;
			case 1003:// 支付宝支付接口
				zfbPay();
				break;
			case 1004:// 微信支付接口
				payWX();
				break;
			default:
				break;
			}
		};
	};

	/*
	 * 微信 wxPayInfo
	 */
	public void payWX() {
		// Registers the app id from the server reply, then fills every PayReq field from wxPayInfo
		// except packageValue, which is the fixed "Sign=WXPay". sendReq hands the request to the
		// WeChat app, and this method does not wait for a result.
		Constants.activity.add(this);
		IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp(wxPayInfo.getAppid());
		PayReq request = new PayReq();
		request.appId = wxPayInfo.getAppid();
		request.partnerId = wxPayInfo.getPartnerid();
		request.prepayId = wxPayInfo.getPrepayid();
		request.packageValue = "Sign=WXPay";
		request.nonceStr = wxPayInfo.getNoncestr();
		request.timeStamp = wxPayInfo.getTimestamp();
		request.sign = wxPayInfo.getSign();
		wxApi.sendReq(request);
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject, String body, String price, String orderId) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + zfbPayInfo.getPartner() + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + zfbPayInfo.getSeller_id() + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + zfbPayInfo.getNotify_url() + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Returned unsigned, with values wrapped in double quotes and pairs joined by &. zfbPay
		// signs exactly this text, so any change to field order or quoting changes what the
		// signature covers.
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Uses the private key carried in the latest Alipay reply, so submitZFBPay must have
		// succeeded before zfbPay calls this.
		return SignUtils.sign(content, zfbPayInfo.getPrivatekey());
	}
}
