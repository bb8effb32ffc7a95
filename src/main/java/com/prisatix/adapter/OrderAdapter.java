/*
 * Renders the user's orders as rows with a highlighted order number, product picture, name, price,
 * status and order time, plus action buttons chosen by status. Each button gets an inner OnClick
 * carrying a typeId and the order's Element. Type 0 asks MyOrderActivity to delete the order, type
 * 1 repacks the order into a POrderInfo for OrderPayActivity, and type 2 opens ARefundActivity
 * with the order id. Each of these uses the Context given to the constructor, and the order list
 * is held by reference.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatix.eneity.OrderListInfo.Element;
import com.prisatix.eneity.POrderInfo;
import com.prisatix.eneity.POrderInfo.CarNumEle;
import com.prisatix.zzhuixingchezhu.cyx.ARefundActivity;
import com.prisatix.zzhuixingchezhu.cyx.MyOrderActivity;
import com.prisatix.zzhuixingchezhu.cyx.OrderPayActivity;
import com.prisatix.zzhuixingchezhu.cyx.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class OrderAdapter extends BaseAdapter{

	private List<Element> oinfoList = new ArrayList<Element>();
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	int width;// 图片的宽
	int height;// 图片的高
	
	public OrderAdapter(Context context, List<Element> oinfoList) {
		this.context = context;
		this.oinfoList = oinfoList;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return oinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return oinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_item, null);
			holder.orderNumTV = (TextView) convertView.findViewById(R.id.orderNumTV);
			holder.proTV = (TextView) convertView.findViewById(R.id.proTV);
			holder.statuTV = (TextView) convertView.findViewById(R.id.statuTV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
			holder.functionTV = (TextView) convertView.findViewById(R.id.functionTV);
			holder.deleteTV = (TextView) convertView.findViewById(R.id.deleteTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			// A reused row brings back the Holder stored in its tag.
			holder = (Holder) convertView.getTag();
		}
		// The number sits inside an HTML font tag, so Html.fromHtml renders it in the colour
		// #D8122D while the label stays plain.
		String orderNum = "订单号： <font color='#D8122D'>"+oinfoList.get(position).getOrderNumber()+"</font>";
		holder.orderNumTV.setText(Html.fromHtml(orderNum));
		// The xUtils image loader binds the product picture address to the row's ImageView.
		x.image().bind(holder.imgView, oinfoList.get(position).getProductPic());
		holder.statuTV.setText(oinfoList.get(position).getStatus());
		holder.proTV.setText(oinfoList.get(position).getProductName());
		// The price is shown exactly as getProductSales returns it, with a yuan sign in front and
		// no formatting.
		holder.priceTV.setText("￥"+oinfoList.get(position).getProductSales());
		holder.timeTV.setText("下单时间："+oinfoList.get(position).getOrderDate());
		// Every branch sets the delete button, the function text and its listener, so a recycled row
		// keeps nothing bound to the order it showed before. Any other status (退款中, 已完成, ...)
		// shows itself in grey with no action.
		if(("待支付").equals(oinfoList.get(position).getStatus())){
			// Only unpaid orders can be deleted, so the delete button is shown here and hidden in
			// the other branches.
			holder.deleteTV.setVisibility(View.VISIBLE);
			holder.deleteTV.setOnClickListener(new OnClick(holder,0,oinfoList.get(position)));
			holder.functionTV.setText("去支付");
			holder.functionTV.setTextColor(context.getResources().getColor(R.color.darkRed));
			holder.functionTV.setBackgroundResource(R.drawable.red_line_back);
			holder.functionTV.setOnClickListener(new OnClick(holder,1,oinfoList.get(position)));
		}else if(("已支付").equals(oinfoList.get(position).getStatus())){
			holder.deleteTV.setVisibility(View.GONE);
			holder.functionTV.setText("申请退款");
			holder.functionTV.setTextColor(context.getResources().getColor(R.color.darkRed));
			holder.functionTV.setBackgroundResource(R.drawable.red_line_back);
			holder.functionTV.setOnClickListener(new OnClick(holder,2,oinfoList.get(position)));
		}else{
			holder.deleteTV.setVisibility(View.GONE);
			holder.functionTV.setText(oinfoList.get(position).getStatus());
			holder.functionTV.setTextColor(context.getResources().getColor(R.color.reviseShallow));
			holder.functionTV.setBackgroundResource(R.drawable.lineback);
			holder.functionTV.setOnClickListener(null);
		}
	return convertView;
	}
	public class Holder {
		TextView orderNumTV,proTV,statuTV,priceTV,timeTV,functionTV,deleteTV;
		ImageView imgView;
	}
	class OnClick implements View.OnClickListener {// 重写监听事件方法
		private Holder holderC;
		private int typeId;
		private Element oInfo;
		Intent intent = null;

		public OnClick(Holder holderC, int typeId,Element oInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.oInfo = oInfo;
		}

		@Override
		public void onClick(View v) {
			// Deletion goes through a static method on MyOrderActivity that takes just the order
			// id.
			if(typeId == 0){// 删除
				MyOrderActivity.deleteOrder(oInfo.getOrderId());
			}else if(typeId == 1){// 去支付
				// The pay screen takes a POrderInfo, so the order's fields are copied one by one
				// from the list Element into a new object.
				POrderInfo porderInfo = new POrderInfo();
				List<CarNumEle> carList = new ArrayList<CarNumEle>();
				// Each car on the order is copied into a new CarNumEle that keeps its number, id
				// and model name. An order with no cars gives an empty list.
				for(int i=0;i<oInfo.getElement().size();i++){
					CarNumEle carnum = new CarNumEle();
					carnum.setCarNumber(oInfo.getElement().get(i).getCarNumber());
					carnum.setId(oInfo.getElement().get(i).getId());
					carnum.setCModelName(oInfo.getElement().get(i).getCModelName());
					carList.add(carnum);
				}
				porderInfo.setElement(carList);
				porderInfo.setCModelsName(oInfo.getCModelsName());
				porderInfo.setOrderDate(oInfo.getOrderDate());
				porderInfo.setOrderId(oInfo.getOrderId());
				porderInfo.setOrderNumber(oInfo.getOrderNumber());
				porderInfo.setPriceCount(oInfo.getPriceCount());
				porderInfo.setProcessing(oInfo.getProcessing());
				porderInfo.setProductId(oInfo.getProductId());
				porderInfo.setProductName(oInfo.getProductName());
				porderInfo.setProductPic(oInfo.getProductPic());
				porderInfo.setProductPrice(oInfo.getProductPrice());
				porderInfo.setProductSales(oInfo.getProductSales());
				porderInfo.setStatus(oInfo.getStatus());
				// The Intent field is shared across clicks and is rebuilt here before every start.
				intent = new Intent(context,OrderPayActivity.class);
				intent.putExtra("porderInfo", porderInfo);
				context.startActivity(intent);
			}else if(typeId == 2){// 申请退款
				// The refund screen only needs the order id.
				intent = new Intent(context,ARefundActivity.class);
				intent.putExtra("orderId", oInfo.getOrderId());
				context.startActivity(intent);
			}
		}
	}
}
