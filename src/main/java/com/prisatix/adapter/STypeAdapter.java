package com.prisatix.adapter;

import android.content.Context;

import com.prisatix.eneity.TypeInfo;

import java.util.ArrayList;

/**
 * The car types by name, for the shop's car-type filter.
 */
public class STypeAdapter extends PublicItemAdapter<TypeInfo>{

	public STypeAdapter(Context context, ArrayList<TypeInfo> tinfoList) {
		super(context, tinfoList);
	}

	@Override
	String getName(TypeInfo info) {
		return info.getName();
	}
}
