/*
 * Tests the shop grid: six products load, the area and car-type dialogs narrow them, a tile opens
 * its detail, and a tile's buy button either places an order and opens payment or opens login. The
 * helpers build tile views from the grid's adapter rather than reading laid-out children, so they
 * work before layout. The refresh test instead counts laid-out children, because a failed refresh
 * must leave none drawn.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShopActivityTest extends AppTest {

	private static GridView grid(ShopActivity a) {
		// The pull-to-refresh widget wraps the real GridView, which holds the adapter.
		return ((PullToRefreshGridView) a.findViewById(R.id.shopList)).getRefreshableView();
	}

	private static View tile(ShopActivity a, int i) {
		GridView grid = grid(a);
		return grid.getAdapter().getView(i, null, grid);
	}

	private static List<String> titles(ShopActivity a) {
		List<String> titles = new ArrayList<>();
		// The adapter is null until the first load, so the list is empty then.
		for (int i = 0; grid(a).getAdapter() != null && i < grid(a).getAdapter().getCount(); i++) {
			titles.add(((TextView) tile(a, i).findViewById(R.id.titleTV)).getText().toString());
		}
		return titles;
	}

	/** Opens a filter dialog, taps its row and answers the row's name. */
	private String pick(ShopActivity shop, int filter, String title, int row) {
		click(shop, filter);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) dialog.findViewById(R.id.titleTV)).getText().toString());
		ListView rows = dialog.findViewById(R.id.typeList);
		// The dialog's rows load after it opens, so the pick waits for all three.
		await(() -> rows.getAdapter().getCount() == 3);
		View view = rows.getAdapter().getView(row, null, rows);
		rows.performItemClick(view, row, row);
		assertFalse(dialog.isShowing());
		// The name is read from the same row view that was clicked.
		return ((TextView) view.findViewById(R.id.nameTV)).getText().toString();
	}

	@Test
	public void areaAndCarTypeFilterTheGridAndTapOpensDetail() {
		ShopActivity shop = start(ShopActivity.class);
		await(() -> titles(shop).size() == 6);
		assertEquals("恒通汽车长沙店", pick(shop, R.id.areaRel, "区域", 1));
		// The second filter narrows the first one's result, leaving one product.
		await(() -> titles(shop).equals(Arrays.asList("空调清洗", "刹车保养")));
		assertEquals("商务MPV", pick(shop, R.id.cartypeLin, "车型", 2));
		await(() -> titles(shop).equals(Arrays.asList("刹车保养")));

		grid(shop).performItemClick(tile(shop, 0), 0, 0);
		ShopInfoActivity info = follow(shop, ShopInfoActivity.class);
		await(() -> text(info, R.id.proTV).equals("刹车保养"));
	}

	@Test
	public void tileBuyButtonOpensPaymentWithTheOrderPlacedForIt() throws Exception {
		loggedIn();
		ShopActivity shop = start(ShopActivity.class);
		await(() -> titles(shop).size() == 6);
		// Tile 4 is product 5, the id checked on the order below.
		click(tile(shop, 4).findViewById(R.id.payTV));
		OrderPayActivity pay = follow(shop, OrderPayActivity.class);
		await(() -> server.orders.size() == 1 && text(pay, R.id.orderNumTV).contains(server.orders.get(0).number));
		assertEquals("5", server.orders.get(0).productId);
		assertEquals(titles(shop).get(4), text(pay, R.id.proTV));
		assertEquals("待支付", text(pay, R.id.statusTV));
	}

	@Test
	public void loggedOutTileBuyButtonOpensLoginAndPlacesNoOrder() {
		ShopActivity shop = start(ShopActivity.class);
		await(() -> titles(shop).size() == 6);
		click(tile(shop, 1).findViewById(R.id.payTV));
		follow(shop, LoginActivity.class);
		// A logged-out buy never reaches the order API.
		assertEquals(0, server.orders.size());
	}

	@Test
	public void failedRefreshEndsAndLeavesNoStaleTile() {
		ShopActivity shop = start(ShopActivity.class);
		await(() -> titles(shop).size() == 6);
		server.stop();
		PullToRefreshGridView pull = shop.findViewById(R.id.shopList);
		pullDown(pull);
		await(() -> !pull.isRefreshing());
		// Laid-out children rather than the adapter count: no tile may stay drawn after the failed
		// refresh.
		assertEquals(0, grid(shop).getChildCount());
	}
}
