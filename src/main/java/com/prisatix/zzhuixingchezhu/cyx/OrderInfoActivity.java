/*
 * Loads one order's details by the orderId extra, fills the detail views and sets an action button
 * from the order status. gainOrderInfo shows a progress dialog, requests the order-detail endpoint
 * and parses the reply into orderInfo. Its callback posts 1001 or 1002 to the handler, which
 * closes the dialog and then calls Assign or shows a failure toast. ifjumpAct compares the button
 * label against the same strings that Assign writes, so the two sets of strings must stay
 * identical.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.eneity.OrderInfo;
import com.prisatix.pub.Constants;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.order_info)
public class OrderInfoActivity extends Activity {
	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@ViewInject(R.id.titleTV)
	private TextView titleTV;
	@ViewInject(R.id.timeTV)
	private TextView timeTV;
	@ViewInject(R.id.timeOneTV)
	private TextView timeOneTV;
	@ViewInject(R.id.orderNumTV)
	private TextView orderNumTV;
	@ViewInject(R.id.carNumTV)
	private TextView carNumTV;
	
	@ViewInject(R.id.imgView)
	private ImageView imgView;
	@ViewInject(R.id.proTV)
	private TextView proTV;
	@ViewInject(R.id.priceTV)
	private TextView priceTV;
	@ViewInject(R.id.poundageTV)
	private TextView poundageTV;

	@ViewInject(R.id.allPriceTV)
	private TextView allPriceTV;
	@ViewInject(R.id.paidPriceTV)
	private TextView paidPriceTV;
	@ViewInject(R.id.bottomRel)
	private RelativeLayout bottomRel;
	@ViewInject(R.id.typeBtn)
	private Button typeBtn;
	OrderInfo orderInfo=new OrderInfo();
	ProgressDialog progressDialog;
	String orderId;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Because @ContentView is on the class, this call also sets the layout. It must come
		// before titleTV and the other injected views are touched.
		x.view().inject(this);
		Constants.activity.add(this);
		titleTV.setText("订单详情");
		// The key matches the extra put by the order list screen. The value goes unchanged into
		// the orderid query parameter.
		orderId=getIntent().getStringExtra("orderId");
		gainOrderInfo();
	}
	
	@Event(value = { R.id.returnBtn,R.id.typeBtn }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.typeBtn:
			ifjumpAct();
			break;
		default:
			break;
		}
	}
	
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any reply, success or failure, closes the dialog first.
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				Assign();
				break;
			case 1002:
				Toast.makeText(OrderInfoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	public void Assign(){
		// Each label is joined to its value inside a red font tag and rendered with Html.fromHtml,
		// so only the value appears colored.
		String time="下单时间： <font color='#D8122D'>"+orderInfo.getOrderDate()+"</font>";
		timeTV.setText(Html.fromHtml(time));
		
		String timeOne="支付时间： <font color='#D8122D'>"+orderInfo.getPayDate()+"</font>";
		timeOneTV.setText(Html.fromHtml(timeOne));
		
		String orderNum="订单号： <font color='#D8122D'>"+orderInfo.getOrderNumber()+"</font>";
		orderNumTV.setText(Html.fromHtml(orderNum));
		
		String carNum="车架号： <font color='#D8122D'>"+orderInfo.getCarNumber()+"</font>";
		carNumTV.setText(Html.fromHtml(carNum));
		
		x.image().bind(imgView, orderInfo.getProductPic());
		proTV.setText(orderInfo.getProductName());
		priceTV.setText("￥"+orderInfo.getProductSales());
		poundageTV.setText("手续费：￥"+orderInfo.getProcessing());
		allPriceTV.setText("合计：￥"+orderInfo.getPriceCount());
		paidPriceTV.setText("￥"+orderInfo.getPayPrice());
		
		// The status picks the button. 待支付 and 已支付 get red action labels. Any status containing 退款
		// is shown as its own text in reviseShallow on the plain line background. Other statuses
		// leave the button untouched by this method.
		if("待支付".equals(orderInfo.getStatus())){
			typeBtn.setText("去支付");
			typeBtn.setTextColor(getResources().getColor(R.color.darkRed));
			typeBtn.setBackgroundResource(R.drawable.red_line_back);
		}else if("已支付".equals(orderInfo.getStatus())){
			typeBtn.setText("申请退款");
			typeBtn.setTextColor(getResources().getColor(R.color.darkRed));
			typeBtn.setBackgroundResource(R.drawable.red_line_back);
		}else if(orderInfo.getStatus().contains("退款")){
			typeBtn.setText(orderInfo.getStatus());
			typeBtn.setTextColor(getResources().getColor(R.color.reviseShallow));
			typeBtn.setBackgroundResource(R.drawable.lineback);
		}
	}
	
	public void ifjumpAct(){
		// Dispatches on the trimmed text that Assign wrote; only 申请退款 opens the refund screen,
		// passing the same orderId on.
		if("去支付".equals(typeBtn.getText().toString().trim())){
			//备用
		}else if("申请退款".equals(typeBtn.getText().toString().trim())){
			Intent intent=new Intent(this,ARefundActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
		}
	}

	public void gainOrderInfo(){
		progressDialog=ProgressDialog.show(this, null, "加载中...");
		progressDialog.setCancelable(true);	
		RequestParams params = new RequestParams(Constants.SERVERURL + "/Api/OrderDetail.ashx");
		params.addQueryStringParameter("orderid", orderId);
		x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Log.e("httpResult===订单详情", "" + result);
						try {
							orderInfo=Constants.gson.fromJson(result, OrderInfo.class);
							// Only res equal to 1 counts as success; other values, parse errors
							// and network errors all post 1002.
							if(orderInfo.getRes()==1){
								handler.sendEmptyMessage(1001);
							}else{
								handler.sendEmptyMessage(1002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1002);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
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
