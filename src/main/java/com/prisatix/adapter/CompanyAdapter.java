package com.prisatix.adapter;

import android.content.Context;

import com.prisatix.eneity.AgencyInfo;

import java.util.ArrayList;

/**
 * The dealers by name, for the shop's area filter.
 */
public class CompanyAdapter extends PublicItemAdapter<AgencyInfo>{

	public CompanyAdapter(Context context, ArrayList<AgencyInfo> ainfoList) {
		super(context, ainfoList);
	}

	@Override
	String getName(AgencyInfo info) {
		return info.getName();
	}
}
