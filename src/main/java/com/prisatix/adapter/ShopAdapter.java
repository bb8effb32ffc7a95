/*
 * Shows products with mask text, name, sale price, a struck-through display price and a square
 * picture sized from the screen width. Tapping a row's pay button runs the inner OnClick. If no
 * user id is stored, it sends the user to LoginActivity; otherwise it opens OrderPayActivity with
 * the product id. Rows are reused through a Holder stored as the view's tag, and the list is held
 * by reference.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatix.eneity.ShopInfo;
import com.prisatix.eneity.ShopInfo.ShopEntity;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.zzhuixingchezhu.cyx.LoginActivity;
import com.prisatix.zzhuixingchezhu.cyx.OrderPayActivity;
import com.prisatix.zzhuixingchezhu.cyx.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class ShopAdapter extends BaseAdapter{

	private List<ShopEntity> shopinfoList = new ArrayList<ShopInfo.ShopEntity>();
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	int width;// 图片的宽
	int height;// 图片的高
	
	public ShopAdapter(Context context, List<ShopEntity> shopinfoList) {
		this.context = context;
		this.shopinfoList = shopinfoList;
		layoutInflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Half the screen width less 1 px, with an equal height, gives a square image. For
		// example, a 1080 px screen gives 539 by 539.
		width = wm.getDefaultDisplay().getWidth()/2-1;
		height = width;
	}
	
	@Override
	public int getCount() {
		return shopinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shop_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			holder.newPTV = (TextView) convertView.findViewById(R.id.newPTV);
			holder.oldPTV = (TextView) convertView.findViewById(R.id.oldPTV);
			holder.payTV = (TextView) convertView.findViewById(R.id.payTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
			
		holder.nameTV.setText(shopinfoList.get(position).getMask());
		holder.titleTV.setText(shopinfoList.get(position).getProductName());
		holder.newPTV.setText("￥ "+shopinfoList.get(position).getProductSales());
		holder.oldPTV.setText("￥ "+shopinfoList.get(position).getDisplayPrice());
		// setFlags replaces all paint flags with only the strike-through, which marks the display
		// price as the old one.
		holder.oldPTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// The xUtils loader binds the product picture address to the ImageView.
		x.image().bind(holder.imgView, shopinfoList.get(position).getProductPic());
		// The image size is set on every bind, so each row, new or reused, gets the square
		// computed in the constructor.
		ViewGroup.LayoutParams lp = holder.imgView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		holder.imgView.setLayoutParams(lp);
		// The position goes in as typeId, but onClick does not use it.
		holder.payTV.setOnClickListener(new OnClick(holder,position,shopinfoList.get(position)));
	return convertView;
	}
	public class Holder {
		TextView nameTV,priceTV,titleTV,newPTV,oldPTV,payTV;
		ImageView imgView;
	}
	class OnClick implements View.OnClickListener {// 重写监听事件方法
		private Holder holderC;
		private int typeId;
		private ShopEntity sInfo;

		public OnClick(Holder holderC, int typeId,ShopEntity sInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.sInfo = sInfo;
		}

		@Override
		public void onClick(View v) {
			String userId = SharePreferenceUtil.getFromSP(context, "userId");
			// A missing or empty user id counts as not logged in. In that case the login screen
			// opens and no order screen follows.
			if (userId == null || "".equals(userId)) {
				context.startActivity(new Intent(context, LoginActivity.class));
				return;
			}
			Intent intent = new Intent(context,OrderPayActivity.class);
			// Here OrderPayActivity gets only a product id under "proId". The order list, by
			// contrast, sends a full POrderInfo.
			intent.putExtra("proId", sInfo.getProductId());
			context.startActivity(intent);
		}
	}
}
