/*
 * Injects its views with xUtils, sets the title from the intent and loads the given url into the
 * WebView; the return button finishes the screen.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisatix.pub.Constants;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows the page at extra "url" under the title from extra "title" (关于软件 from SetUpActivity).
 */
@ContentView(R.layout.web)
public class WebViewActivity extends Activity {
	@ViewInject(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@ViewInject(R.id.titleTV)
	private TextView titleTV;

	@ViewInject(R.id.webView)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the content view from @ContentView and fills the @ViewInject fields, which are null
		// until this call, so it must come before any use of them.
		x.view().inject(this);
		Constants.activity.add(this);
		titleTV.setText(getIntent().getStringExtra("title"));
		// Links open inside this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// The client is set before the first load, so links on the first page also stay in this
		// view.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * xUtils binds this private method to clicks on returnBtn, so nothing in the class calls it
	 * directly.
	 */
	@Event(type = View.OnClickListener.class, value = { R.id.returnBtn })
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		default:
			break;
		}
	}
}
