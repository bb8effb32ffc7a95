/*
 * Lists customer-service phone numbers by area, and tapping a row's call icon opens the phone
 * dialer with that number filled in. Each time a row is shown, getView puts a fresh OnClick on the
 * icon, tied to the current CSPhoneInfo. Because of this, a reused row always dials the entry it
 * now shows. Rows are reused through a Holder stored as the view's tag.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatix.eneity.CSPhoneInfo;
import com.prisatix.zzhuixingchezhu.cyx.R;

import java.util.ArrayList;

public class PhoneAdapter extends BaseAdapter{

	private ArrayList<CSPhoneInfo> cspinfoList = new ArrayList<CSPhoneInfo>();
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	int width;// 图片的宽
	int height;// 图片的高
	
	public PhoneAdapter(Context context, ArrayList<CSPhoneInfo> cspinfoList) {
		this.context = context;
		this.cspinfoList = cspinfoList;
		layoutInflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth()-30;
		// Width is the screen width less 30, and height is 3/10 of it by integer division. For
		// example, a 1080 px screen gives 1050 and 315.
		height = (width / 10) * 3;
	}
	
	@Override
	public int getCount() {
		return cspinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return cspinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.phone_item, null);
			holder.addrTV = (TextView) convertView.findViewById(R.id.addrTV);
			holder.phoneTV = (TextView) convertView.findViewById(R.id.phoneTV);
			holder.callImg = (ImageView) convertView.findViewById(R.id.callImg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
			
		holder.addrTV.setText(cspinfoList.get(position).getArea());
		holder.phoneTV.setText(cspinfoList.get(position).getTel());
		// The position is passed as the typeId argument, and onClick does not read it.
		holder.callImg.setOnClickListener(new OnClick(holder,position,cspinfoList.get(position)));
	return convertView;
	}
	public class Holder {
		TextView addrTV,phoneTV;
		ImageView callImg;
	}
	class OnClick implements View.OnClickListener {// 重写监听事件方法
		private Holder holderC;
		private int typeId;
		private CSPhoneInfo cspInfo;

		public OnClick(Holder holderC, int typeId,CSPhoneInfo cspInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.cspInfo = cspInfo;
		}

		@Override
		public void onClick(View v) {
			// 用intent启动拨打电话 
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+cspInfo.getTel())); 
            // ACTION_DIAL only opens the dialer with the tel: URI filled in. It does not place the
            // call itself, so the user still has to press call.
            context.startActivity(intent);
		}
	}
}
