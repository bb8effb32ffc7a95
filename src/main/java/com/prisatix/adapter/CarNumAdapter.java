/*
 * Lists the user's CarInfo entries with name, plate number and a review status. The status picks
 * the status text, the icon and the click behaviour. Only a rejected plate gets an underlined,
 * clickable status, which uses the inner OnClick and the adapter's Context to open
 * ReviseCarNumActivity. Rows are reused through a Holder kept as the view's tag, and the list is
 * held by reference.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatix.eneity.UserInfo.CarInfo;
import com.prisatix.zzhuixingchezhu.cyx.R;
import com.prisatix.zzhuixingchezhu.cyx.ReviseCarNumActivity;

import java.util.ArrayList;
import java.util.List;

public class CarNumAdapter extends BaseAdapter{

	private List<CarInfo> cinfoList = new ArrayList<CarInfo>();
	private Context context;
	private LayoutInflater layoutInflater;
	private Holder holder;
	int width;// 图片的宽
	int height;// 图片的高
	
	public CarNumAdapter(Context context, List<CarInfo> cinfoList) {
		this.context = context;
		this.cinfoList = cinfoList;
		layoutInflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth()-30;
		// Width is the screen width minus 30, and height is 3/10 of it by integer division. For
		// example, a 720 px screen gives 690 and (690/10)*3 = 207.
		height = (width / 10) * 3;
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
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.carnum_item, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.numTV = (TextView) convertView.findViewById(R.id.numTV);
			holder.statuTV = (TextView) convertView.findViewById(R.id.statuTV);
			holder.simgView = (ImageView) convertView.findViewById(R.id.simgView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
			
		holder.nameTV.setText(cinfoList.get(position).getName());
		holder.numTV.setText(cinfoList.get(position).getCarNumber());
		// Each status string is compared with the constant first, so a null status matches none of
		// the branches.
		if(("已通过").equals(cinfoList.get(position).getStatus())){
			holder.statuTV.setText("已通过");
			// setFlags(0) replaces every paint flag, which drops the underline a reused row may
			// still have from a rejected plate. The listener is cleared for the same reason.
			holder.statuTV.getPaint().setFlags(0);
			holder.statuTV.setOnClickListener(null);
			holder.simgView.setBackgroundResource(R.drawable.cstatu_img1);
		}else if(("待审核").equals(cinfoList.get(position).getStatus())){
			holder.statuTV.setText("待审核");
			holder.statuTV.getPaint().setFlags(0);
			holder.statuTV.setOnClickListener(null);
			holder.simgView.setBackgroundResource(R.drawable.cstatu_img2);
		}else if(("未通过").equals(cinfoList.get(position).getStatus())){
			holder.statuTV.setText("未通过");
			// A rejected plate gets underlined text to mark its status as a link to the revision
			// screen.
			holder.statuTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.statuTV.setOnClickListener(new OnClick(holder,1,cinfoList.get(position)));
			holder.simgView.setBackgroundResource(R.drawable.cstatu_img3);
		}
		
	return convertView;
	}
	public class Holder {
		TextView nameTV,numTV,statuTV;
		ImageView simgView;
	}
	class OnClick implements View.OnClickListener {// 重写监听事件方法
		private Holder holderC;
		private int typeId;
		private CarInfo cInfo;

		public OnClick(Holder holderC, int typeId,CarInfo cInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.cInfo = cInfo;
		}

		@Override
		public void onClick(View v) {
			// getView only ever passes typeId 1. The activity receives the plate's id under
			// "carNumId" and its number under "carNums".
			if(typeId == 1){// 车牌审核未通过
				Intent  intent = new Intent(context,ReviseCarNumActivity.class);
				intent.putExtra("carNumId", cInfo.getId());
				intent.putExtra("carNums", cInfo.getCarNumber());
				context.startActivity(intent);
			}
		}
	}
}
