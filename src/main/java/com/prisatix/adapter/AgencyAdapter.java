/*
 * Supplies a list view with one row per AgencyInfo, showing its name, address and phone. The list
 * passed to the constructor is held by reference, so getCount and getView read whatever it
 * contains when they are called. Each row is inflated once and then reused through a Holder stored
 * as the view's tag.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.eneity.AgencyInfo;
import com.prisatix.zzhuixingchezhu.cyx.R;

import java.util.ArrayList;

public class AgencyAdapter extends BaseAdapter{

	private ArrayList<AgencyInfo> ainfoList = new ArrayList<AgencyInfo>();
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	int width;// 图片的宽
	int height;// 图片的高
	
	public AgencyAdapter(Context context, ArrayList<AgencyInfo> ainfoList) {
		this.context = context;
		this.ainfoList = ainfoList;
		layoutInflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Width is the display width less 30 px, and height keeps a 3:10 ratio by integer
		// division. For example, a 1080 px screen gives 1050 and (1050/10)*3 = 315.
		width = wm.getDefaultDisplay().getWidth()-30;
		height = (width / 10) * 3;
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
		// Items have no stable ids, so the id is just the list index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.agency_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.addrTV = (TextView) convertView.findViewById(R.id.addrTV);
			holder.phoneTV = (TextView) convertView.findViewById(R.id.phoneTV);
			holder.distanceTV = (TextView) convertView.findViewById(R.id.distanceTV);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the Holder set when it was inflated, so that Holder
			// replaces the new one made above.
			holder = (Holder) convertView.getTag();
		}
			
		holder.nameTV.setText(ainfoList.get(position).getName());
		holder.addrTV.setText(ainfoList.get(position).getAddress());
		holder.phoneTV.setText(ainfoList.get(position).getPhone());
	return convertView;
	}
	public class Holder {
		TextView nameTV,addrTV,phoneTV,distanceTV;
	}
}
