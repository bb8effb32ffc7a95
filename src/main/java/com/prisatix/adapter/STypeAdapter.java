package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.eneity.TypeInfo;
import com.prisatix.zzhuixingchezhu.cyx.R;

import java.util.ArrayList;

/**
 * Binds each TypeInfo to a public_item row showing its name, for the car-type filter. The list is
 * kept by reference, so changes to it show after notifyDataSetChanged.
 */
public class STypeAdapter extends BaseAdapter{

	private ArrayList<TypeInfo> tinfoList = new ArrayList<TypeInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	
	public STypeAdapter(Context context, ArrayList<TypeInfo> tinfoList) {
		this.tinfoList = tinfoList;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return tinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return tinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.public_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.nameTV.setText(tinfoList.get(position).getName());
	return convertView;
	}
	public class Holder {
		TextView nameTV;
	}
}
