/*
 * Tests the home screen: its product grid inside a pull-to-refresh view, the strip shown when
 * logged out, the back-press prompt, the side-menu dialog, and the notice shown to a logged-in
 * owner. Helpers wait for the grid to hold a given count, list the tiles' product names, and read
 * the class of the next started screen. Logged out, all six products show; logged in, two show and
 * the strip is hidden.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prisatix.eneity.ShopInfo;
import com.prisatix.help.SharePreferenceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	/**
	 * Products arrive asynchronously, so this polls until the adapter exists and holds exactly
	 * count tiles. Any other count keeps it waiting until await's ten-second limit fails the test.
	 */
	private GridView tiles(MainActivity home, int count) {
		GridView grid = ((PullToRefreshGridView) home.findViewById(R.id.shopList)).getRefreshableView();
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return grid;
	}

	private static List<String> names(ListAdapter tiles) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < tiles.getCount(); i++) {
			// Each item of this grid's adapter is a ShopEntity, which gives the product name.
			names.add(((ShopInfo.ShopEntity) tiles.getItem(i)).getProductName());
		}
		return names;
	}

	private static String next(Activity from) {
		// If nothing was started, getNextStartedActivity is null and the call throws, which fails
		// the test.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loggedOutHomeShowsAllProductsAndStripTileOpensShopBackToasts() throws Exception {
		MainActivity home = start(MainActivity.class);
		GridView grid = tiles(home, 6);
		assertEquals(List.of("首保套餐", "四轮定位", "空调清洗", "刹车保养", "精致洗车", "全车镀晶"), names(grid.getAdapter()));
		assertTrue(shown(home.findViewById(R.id.oneLin)));
		// Position 2 is the third tile.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals(ShopActivity.class.getName(), next(home));
		// isExit is a static that a Timer resets after 2 s: start from "not exiting" whatever ran before
		Field isExit = MainActivity.class.getDeclaredField("isExit");
		isExit.setAccessible(true);
		isExit.set(null, false);
		// A first back press shows the prompt and leaves the screen open.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void failedRefreshIsToldAndEnds() {
		MainActivity home = start(MainActivity.class);
		tiles(home, 6);
		server.stop();
		PullToRefreshGridView pull = home.findViewById(R.id.shopList);
		// With the server stopped, the pull must start a refresh, and the failure toast must come
		// before the refresh ends.
		pullDown(pull);
		assertTrue(pull.isRefreshing());
		awaitToast("失 败");
		await(() -> !pull.isRefreshing());
	}

	@Test
	public void loggedInWithoutApprovedCarShowsDealerProductsAndNotice() throws Exception {
		// Registers on dealer 2 with the frame number loggedIn also uses; this user's home lists
		// only the two products asserted below.
		String userId = register("13800000004", "pw123", "李", "四", "2", "LZX0001A1000001");
		SharePreferenceUtil.saveToSP(RuntimeEnvironment.getApplication(), "userId", userId);
		MainActivity home = start(MainActivity.class);
		assertEquals(List.of("空调清洗", "刹车保养"), names(tiles(home, 2).getAdapter()));
		assertFalse(shown(home.findViewById(R.id.oneLin)));
		// The notice shows after the data loads, so the test waits for a showing dialog before
		// reading it.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog notice = ShadowDialog.getLatestDialog();
		click(notice.findViewById(R.id.sureTV));
		assertFalse(notice.isShowing());
	}

	@Test
	public void sideMenuEntriesOpenTheirScreensAndClose() throws Exception {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.leftImg);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		// entries read dark on the white panel
		int label = ((TextView) ((ViewGroup) menu.findViewById(R.id.twoRel)).getChildAt(0)).getCurrentTextColor();
		// A channel sum under 3 × 128 = 384 means an average below mid-grey, which counts as dark
		// text.
		assertTrue(Color.red(label) + Color.green(label) + Color.blue(label) < 3 * 128);
		// Logged out, fourRel opens LoginActivity; once loggedIn stores a user id, the same entry
		// opens CenterActivity.
		int[] entries = { R.id.twoRel, R.id.threeRel, R.id.fourRel, R.id.fiveRel, R.id.sixRel };
		Class<?>[] screens = { AgencyActivity.class, VoucherActivity.class, LoginActivity.class,
				SetUpActivity.class, ShopActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(menu.findViewById(entries[i]));
			assertEquals(screens[i].getName(), next(home));
		}
		// Storing the id is enough to change fourRel's target without reopening the menu.
		loggedIn();
		click(menu.findViewById(R.id.fourRel));
		assertEquals(CenterActivity.class.getName(), next(home));
		// Both rightLin and oneRel close the menu, so the menu is reopened to test oneRel on a
		// fresh dialog.
		click(menu.findViewById(R.id.rightLin));
		assertFalse(menu.isShowing());
		click(home, R.id.leftImg);
		Dialog again = ShadowDialog.getLatestDialog();
		click(again.findViewById(R.id.oneRel));
		assertFalse(again.isShowing());
	}
}
