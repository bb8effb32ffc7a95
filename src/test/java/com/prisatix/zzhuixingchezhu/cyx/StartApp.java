/*
 * Launches the app as a device would and prints what the home screen shows. It starts the backend
 * server and points both the server and version URLs at the address it returns. It then resolves
 * the launcher activity from the package manager and sets it up through Robolectric. It polls the
 * main looper until the product grid has an adapter or ten seconds pass, then prints the
 * launcher's name, whether the login strip shows, and each tile's name and price.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prisatix.eneity.ShopInfo;
import com.prisatix.pub.Constants;
import com.prisatix.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example (README): the app in its host, Robolectric, against the backend stand-in.
 * Launches the manifest's MAIN/LAUNCHER activity as Android would and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = new BackendServer();
		Constants.SERVERURL = server.start(0);
		Constants.VERSIONURL = Constants.SERVERURL;
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, as a launch does.
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		GridView tiles = ((PullToRefreshGridView) home.findViewById(R.id.shopList)).getRefreshableView();
		// Each round idles the main looper so queued callbacks run; the loop stops once the grid
		// has an adapter or ten seconds have passed.
		for (long end = System.currentTimeMillis() + 10000; tiles.getAdapter() == null
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Started " + launcher.getSimpleName() + " against " + Constants.SERVERURL);
		boolean strip = home.findViewById(R.id.oneLin).getVisibility() == View.VISIBLE;
		System.out.println("Login/register strip: " + (strip ? "shown (logged out)" : "hidden (logged in)"));
		// If the wait timed out there is no adapter, and the count is 0.
		int count = tiles.getAdapter() == null ? 0 : tiles.getAdapter().getCount();
		System.out.println("Product tiles: " + count);
		for (int i = 0; i < count; i++) {
			ShopInfo.ShopEntity tile = (ShopInfo.ShopEntity) tiles.getAdapter().getItem(i);
			System.out.println("  " + tile.getProductName() + "  ￥" + tile.getProductSales());
		}
		// Stops the server started at the beginning of the run.
		server.stop();
	}
}
