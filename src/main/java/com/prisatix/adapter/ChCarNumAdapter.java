/*
 * Shows a list of CarNumEle entries, one text line each, that combines the plate number and the
 * model name. The list is kept by reference, and rows are reused through a Holder stored as the
 * view's tag.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.eneity.POrderInfo.CarNumEle;
import com.prisatix.zzhuixingchezhu.cyx.R;

import java.util.ArrayList;
import java.util.List;

public class ChCarNumAdapter extends BaseAdapter{

	private List<CarNumEle> cinfoList = new ArrayList<CarNumEle>();
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	int width;// 图片的宽
	int height;// 图片的高
	
	public ChCarNumAdapter(Context context, List<CarNumEle> cinfoList) {
		this.context = context;
		this.cinfoList = cinfoList;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return cinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return cinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the list index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.cho_carnum_item, null);
			holder.carNumTV = (TextView) convertView.findViewById(R.id.carNumTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
			
		// The text is the number followed by the model in parentheses, so number A and model B
		// give "A(B)". Because this is string concatenation, a null part prints as "null".
		holder.carNumTV.setText(cinfoList.get(position).getCarNumber()+"("+cinfoList.get(position).getCModelName()+")");
		
	return convertView;
	}
	public class Holder {
		TextView carNumTV;
	}
}
