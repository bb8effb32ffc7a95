/*
 * Feeds a list widget with voucher rows. The constructor keeps the caller's list and works out one
 * banner size from the screen width. For each position, getView inflates a new row or reuses a
 * recycled one, sizes its image to that banner and loads the picture through xUtils. It then fills
 * the price, name and time text and a status badge from the VoucherInfo at that position.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatix.eneity.VoucherInfo;
import com.prisatix.zzhuixingchezhu.cyx.R;

import java.util.ArrayList;

import org.xutils.x;

public class VoucherAdapter extends BaseAdapter {

	private ArrayList<VoucherInfo> vinfoList = new ArrayList<VoucherInfo>();
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	int width,height;
	public VoucherAdapter(Context context,ArrayList<VoucherInfo> vinfoList) {
		this.context = context;
		// The caller's list is kept by reference, not copied, so later changes to it reach this
		// adapter's count and rows.
		this.vinfoList = vinfoList;
		this.layoutInflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    // Width is the display width minus 30 pixels, and the height follows a 10:3 ratio using
	    // integer division: on a 1080-pixel display the width is 1050 and the height is 1050/10*3
	    // = 315.
	    width = wm.getDefaultDisplay().getWidth()-30;
	    height = width/10*3;
	}

	@Override
	public int getCount() {
		return vinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return vinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids simply follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.voucher_item, null);
			
			holder.moneyTV = (TextView)convertView.findViewById(R.id.moneyTV);
			holder.timeTV = (TextView)convertView.findViewById(R.id.timeTV);
			holder.stateTV = (TextView)convertView.findViewById(R.id.stateTV);
			holder.priceTV = (TextView)convertView.findViewById(R.id.priceTV);
			holder.imgView = (ImageView)convertView.findViewById(R.id.imgView);
			
			// Storing the holder as the view's tag lets a recycled convertView skip the
			// findViewById lookups in the else branch.
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		// Every row's image gets the same banner size from the constructor; CENTER_INSIDE fits the
		// picture inside that box without cropping.
		ViewGroup.LayoutParams lp = holder.imgView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		holder.imgView.setLayoutParams(lp);
		holder.imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		x.image().bind(holder.imgView, vinfoList.get(position).getPic());
		holder.priceTV.setText("￥ "+vinfoList.get(position).getMoney());
		holder.moneyTV.setText(vinfoList.get(position).getName());
		// The time line joins getYes, a colon and getTime.
		holder.timeTV.setText(vinfoList.get(position).getYes()+":"+vinfoList.get(position).getTime());
		
		// Two of the four status strings get the red badge and the other two get the gray one. Any
		// other status, null included, matches no branch without throwing and sets nothing, so a
		// recycled row keeps its earlier badge text and background.
		if ("未使用".equals(vinfoList.get(position).getStatus())) {
			holder.stateTV.setText(vinfoList.get(position).getStatus());
			holder.stateTV.setBackgroundResource(R.drawable.redback);
		}else if ("正在使用".equals(vinfoList.get(position).getStatus())) {
			holder.stateTV.setText(vinfoList.get(position).getStatus());
			holder.stateTV.setBackgroundResource(R.drawable.redback);
		}
		else if ("已使用".equals(vinfoList.get(position).getStatus())) {
			holder.stateTV.setText(vinfoList.get(position).getStatus());
			holder.stateTV.setBackgroundResource(R.drawable.grayrad);
		}else if ("已失效".equals(vinfoList.get(position).getStatus())) {
			holder.stateTV.setText(vinfoList.get(position).getStatus());
			holder.stateTV.setBackgroundResource(R.drawable.grayrad);
		}
		
		return convertView;
	}
	/**
	 * Holds the five child views of one inflated row, so they are looked up once per inflation.
	 */
	public class Holder{
		TextView moneyTV,timeTV,priceTV,stateTV;
		ImageView imgView;
		
	}
}
