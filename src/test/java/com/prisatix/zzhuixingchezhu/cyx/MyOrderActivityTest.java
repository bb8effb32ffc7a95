/*
 * Tests the order list. Before each test four orders are placed through the API; the last two are
 * reported paid, and then the last asks for a refund. Newest first, the list therefore holds one
 * refunding, one paid and two unpaid orders. Helpers read rows from the adapter past its header
 * and collect the order numbers shown. Tests cover row actions, status-driven labels, colours and
 * buttons, a failed refresh, and the status tabs with their highlight.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyOrderActivityTest extends AppTest {

	/** Two unpaid, one paid and one refunding order, in the order placed; numbers as listed (newest first). */
	private final String[] ids = new String[4];
	/**
	 * Each number is inserted at index 0, so the list ends newest first, the way the screen shows
	 * it.
	 */
	private final List<String> numbers = new ArrayList<>();

	@Before
	public void placeOrders() throws Exception {
		// The screen keeps its tab in a static field; a new process starts on 全部.
		MyOrderActivity.statusType = "";
		String userId = loggedIn();
		for (int i = 0; i < 4; i++) {
			// i % 2 + 1 alternates products: orders 0 and 2 get product 1, orders 1 and 3 get
			// product 2.
			JSONObject o = api("/Api/OrderInfo.ashx", "productsid", String.valueOf(i % 2 + 1), "userid", userId);
			ids[i] = o.getString("OrderId");
			numbers.add(0, o.getString("OrderNumber"));
			if (i >= 2) {
				api("/Api/AlipayNotify.ashx", "out_trade_no", o.getString("OrderNumber"), "trade_status", "TRADE_SUCCESS");
			}
		}
		// The refund request on ids[3] leaves ids[2] as the only paid order.
		api("/Api/OrderReturn.ashx", "orderid", ids[3], "reason", "不需要了");
	}

	private static ListView list(MyOrderActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.orderList)).getRefreshableView();
	}

	private static View row(MyOrderActivity a, int i) {
		ListView lv = list(a);
		// Adapter positions include header views, so row i sits at the header count plus i.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** The order numbers the list shows, top to bottom. */
	private static List<String> shownNumbers(MyOrderActivity a) {
		ListView lv = list(a);
		List<String> shown = new ArrayList<>();
		// Header and footer views are not counted as rows; a null adapter before the first load
		// yields an empty list.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++) {
			String t = ((TextView) row(a, i).findViewById(R.id.orderNumTV)).getText().toString();
			// Keeps the text after the full-width colon, trimmed, so "订单号： 123" gives "123".
			shown.add(t.substring(t.indexOf('：') + 1).trim());
		}
		return shown;
	}

	private static TextView button(MyOrderActivity a, int row, int id) {
		return (TextView) row(a, row).findViewById(id);
	}

	@Test
	public void unpaidOrderDeletedOrPaidPaidOneRefundedRowOpensDetail() throws Exception {
		MyOrderActivity a = start(MyOrderActivity.class);
		await(() -> shownNumbers(a).size() == 4);
		assertEquals(numbers, shownNumbers(a));

		ListView lv = list(a);
		// Newest first, row 1 is ids[2], the paid order, so the detail must get that id.
		lv.performItemClick(row(a, 1), lv.getHeaderViewsCount() + 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ids[2], detail.getStringExtra("orderId"));

		// The paid row's function button opens the refund for the same order.
		click(button(a, 1, R.id.functionTV));
		Intent refund = shadowOf(a).getNextStartedActivity();
		assertEquals(ARefundActivity.class.getName(), refund.getComponent().getClassName());
		assertEquals(ids[2], refund.getStringExtra("orderId"));

		// Row 2 is ids[1], unpaid and on product 2; its pay screen shows that number, a total of
		// ￥89.00 and one car.
		click(button(a, 2, R.id.functionTV));
		OrderPayActivity pay = follow(a, OrderPayActivity.class);
		assertEquals("订单号： " + numbers.get(2), text(pay, R.id.orderNumTV));
		assertEquals("待支付", text(pay, R.id.statusTV));
		assertEquals("合计：￥89.00", text(pay, R.id.allPriceTV));
		assertEquals(1, ((ListView) pay.findViewById(R.id.carNList)).getAdapter().getCount());

		// Row 3 is ids[0], the oldest unpaid order. Deleting it removes it from the server and
		// leaves the three newer numbers.
		click(button(a, 3, R.id.deleteTV));
		await(() -> shownNumbers(a).size() == 3);
		assertEquals(numbers.subList(0, 3), shownNumbers(a));
		assertNull(server.order(ids[0]));
	}

	@Test
	public void rowStatusDecidesTextColourAndButtons() throws Exception {
		// Changing the server's own record makes ids[0], the bottom row, a completed order.
		server.order(ids[0]).status = "已完成";
		MyOrderActivity a = start(MyOrderActivity.class);
		await(() -> shownNumbers(a).size() == 4);
		int red = a.getResources().getColor(R.color.darkRed);
		// Expected status and function texts for rows 0 to 2: refunding, paid and unpaid. Only the
		// refunding row uses the lighter colour, and only the unpaid row shows delete.
		String[][] shown = { { "退款中", "退款中" }, { "已支付", "申请退款" }, { "待支付", "去支付" } };
		for (int i = 0; i < 3; i++) {
			assertEquals(shown[i][0], button(a, i, R.id.statuTV).getText().toString());
			TextView function = button(a, i, R.id.functionTV);
			assertEquals(shown[i][1], function.getText().toString());
			assertEquals(i == 0 ? a.getResources().getColor(R.color.reviseShallow) : red, function.getCurrentTextColor());
			assertEquals(i == 2, shown(button(a, i, R.id.deleteTV)));
		}
		// performClick returns false when no listener ran, so the refunding row's button does
		// nothing.
		assertFalse(button(a, 0, R.id.functionTV).performClick());
		// the unpaid row's view, recycled for the completed order, keeps neither button
		ListView lv = list(a);
		View done = lv.getAdapter().getView(lv.getHeaderViewsCount() + 3, row(a, 2), lv);
		assertEquals("已完成", ((TextView) done.findViewById(R.id.functionTV)).getText().toString());
		assertFalse(shown(done.findViewById(R.id.deleteTV)));
		assertFalse(done.findViewById(R.id.functionTV).performClick());
		// No click on the refunding or completed row started a screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failedLoadIsToldAndEndsTheRefresh() {
		MyOrderActivity a = start(MyOrderActivity.class);
		await(() -> shownNumbers(a).size() == 4);
		server.stop();
		PullToRefreshListView pull = a.findViewById(R.id.orderList);
		// With the server stopped, the pull must start a refresh that ends with the failure toast
		// and no progress dialog left showing.
		pullDown(pull);
		assertTrue(pull.isRefreshing());
		awaitToast("加载失败");
		await(() -> !pull.isRefreshing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void statusTabsListTheirOrders() throws Exception {
		MyOrderActivity a = start(MyOrderActivity.class);
		await(() -> shownNumbers(a).size() == 4);
		int[] tabs = { R.id.oneTV, R.id.twoTV, R.id.threeTV, R.id.allTV };
		// Tabs one, two and three list, in turn, the two unpaid orders, the paid one and the
		// refunding one; the all tab lists all four. Each list is a slice of the newest-first
		// numbers.
		List<List<String>> listed = Arrays.asList(numbers.subList(2, 4), numbers.subList(1, 2), numbers.subList(0, 1), numbers);
		for (int t = 0; t < tabs.length; t++) {
			click(a, tabs[t]);
			List<String> expected = listed.get(t);
			// The loop variable t changes, so the list is copied to expected for the lambda to
			// capture.
			await(() -> shownNumbers(a).equals(expected));
			// Only the selected tab is darkRed; every other tab uses reviseMiddle.
			for (int tab : tabs) {
				assertEquals(a.getResources().getColor(tab == tabs[t] ? R.color.darkRed : R.color.reviseMiddle),
						((TextView) a.findViewById(tab)).getCurrentTextColor());
			}
		}
	}
}
