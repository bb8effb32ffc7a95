/*
 * Shows one voucher passed in the intent under vinfo: a banner image sized to the screen, the
 * amount, the name, a validity line and a description split into lines.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisatix.eneity.VoucherInfo;
import com.prisatix.pub.Constants;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.voucher_info)
public class VoucherInfoActivity extends Activity {
	
	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@ViewInject(R.id.imgView)
	private ImageView imgView;
	
	@ViewInject(R.id.titleTV)
	private TextView titleTV;
	@ViewInject(R.id.priceTV)
	private TextView priceTV;
	@ViewInject(R.id.moneyTV)
	private TextView moneyTV;
	@ViewInject(R.id.timeTV)
	private TextView timeTV;
	@ViewInject(R.id.contentTV)
	private TextView contentTV;
	
	VoucherInfo vinfo = new VoucherInfo();
	
	int width;
	int height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Constants.activity.add(this);
		// Has to run before init, which reads vinfo; the initial new VoucherInfo is replaced here.
		vinfo = (VoucherInfo) getIntent().getSerializableExtra("vinfo");
		
		init();
	}
	
	
	public void init(){
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Width is the screen width minus 30 px, and height is (width/10)*3 in integer math,
        // roughly 10:3. A 1080 px screen gives 1050 and 315.
        width = wm.getDefaultDisplay().getWidth()-30; 
		height= (width/10)*3;
		ViewGroup.LayoutParams lp = imgView.getLayoutParams() ;  
        lp.width = width ; 
        lp.height = height ; 
        imgView.setLayoutParams(lp);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		x.image().bind(imgView, vinfo.getPic());
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleTV.setText("抵用券详情");
		priceTV.setText("￥ "+vinfo.getMoney());
		moneyTV.setText(vinfo.getName());
		timeTV.setText(vinfo.getYes()+":"+vinfo.getTime());
		// description lines are separated by '|'
		String[] con = vinfo.getDesc().split("\\|");
		String showCon = "";
		for (int i = 0; i < con.length; i++) {
			// Each part is followed by a newline, so "a|b" shows as two lines with a trailing line
			// break, and an empty description gives a single empty line.
			showCon =showCon+ con[i]+"\n";
		}
		contentTV.setText(showCon);
	}
	

	
	
}
