/*
 * Subclasses supply only getName; getView inflates a row the first time, stores a Holder as the
 * row's tag, and on reuse takes the Holder back from the tag, then sets the row's text from
 * getName of the item at that position.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.zzhuixingchezhu.cyx.R;

import java.util.ArrayList;

/**
 * Binds each item to a public_item row showing its name, for the shop's filter dialogs. The list is
 * kept by reference, so changes to it show after notifyDataSetChanged.
 */
public abstract class PublicItemAdapter<T> extends BaseAdapter{

	/**
	 * The empty list is replaced by the constructor's argument, so the adapter reads the caller's
	 * own list.
	 */
	private ArrayList<T> infoList = new ArrayList<T>();
	private LayoutInflater layoutInflater;
	private Holder holder;
	
	public PublicItemAdapter(Context context, ArrayList<T> infoList) {
		this.infoList = infoList;
		layoutInflater = LayoutInflater.from(context);
	}

	abstract String getName(T info);
	
	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh Holder is made on every call, but it is kept only when a new row is inflated; a
		// recycled row brings back its own Holder from the tag.
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.public_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.nameTV.setText(getName(infoList.get(position)));
	return convertView;
	}
	public class Holder {
		TextView nameTV;
	}
}
