package com.prisatix.zzhuixingchezhu.cyx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import org.xutils.view.annotation.ContentView;

/**
 * 选择经销商 (started for result by CarInfoActivity and AddCarNumActivity): the dealers list; a tap
 * returns RESULT_OK with the tapped AgencyInfo as extra "agencyInfo" and closes the screen.
 */
@ContentView(R.layout.agency_list)
public class AgencyListActivity extends AgencyActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleTV.setText("选择经销商");
		agencyList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("agencyInfo", ainfoList.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
