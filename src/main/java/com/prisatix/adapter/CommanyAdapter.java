package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.eneity.AgencyInfo;
import com.prisatix.zzhuixingchezhu.cyx.R;

import java.util.ArrayList;

/**
 * Binds each AgencyInfo to a public_item row showing its name, for the dealer filter. The list is
 * kept by reference, so changes to it show after notifyDataSetChanged.
 */
public class CommanyAdapter extends BaseAdapter{

	private ArrayList<AgencyInfo> ainfoList = new ArrayList<AgencyInfo>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	
	public CommanyAdapter(Context context, ArrayList<AgencyInfo> ainfoList) {
		this.ainfoList = ainfoList;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return ainfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return ainfoList.get(position);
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
		holder.nameTV.setText(ainfoList.get(position).getName());
	return convertView;
	}
	public class Holder {
		TextView nameTV;
	}
}
