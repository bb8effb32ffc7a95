/*
 * Drives VoucherActivity under Robolectric against BackendServer, reaching the screen's data only
 * through the HTTP paths the app uses. Each test buys and pays products, then edits the returned
 * Voucher objects in place to set up used and expired vouchers. The rows are then read straight
 * from the list's adapter, so each row's state text and background can be checked. Checks go
 * through await, which retries until the rows match.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.server.BackendServer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class VoucherActivityTest extends AppTest {

	/** Buys and pays each product as 张三, as the payment provider's notification does; answers his vouchers. */
	private List<BackendServer.Voucher> paidVouchers(String... productIds) throws Exception {
		String userId = loggedIn();
		for (String id : productIds) {
			String number = api("/Api/OrderInfo.ashx", "productsid", id, "userid", userId).getString("OrderNumber");
			api("/Api/AlipayNotify.ashx", "out_trade_no", number, "trade_status", "TRADE_SUCCESS");
		}
		return server.userByPhone("13800000001").vouchers;
	}

	private static ListView list(VoucherActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.voucherList)).getRefreshableView();
	}

	/** The voucher rows as drawn, without the pull-to-refresh header and footer. */
	private static List<View> rows(VoucherActivity a) {
		ListView list = list(a);
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	private static List<String> states(VoucherActivity a) {
		List<String> states = new ArrayList<>();
		for (View row : rows(a)) {
			states.add(((TextView) row.findViewById(R.id.stateTV)).getText().toString());
		}
		return states;
	}

	@Test
	public void tabsFilterByStatusAndTapOpensDetail() throws Exception {
		List<BackendServer.Voucher> vouchers = paidVouchers("1", "2", "5");
		// Expected order is paid order: product 2 becomes 已使用. Product 5 keeps 未使用, but its past
		// date makes the server show it as 已失效.
		vouchers.get(1).status = "已使用";
		vouchers.get(2).time = "2020-01-01";
		VoucherActivity screen = start(VoucherActivity.class);
		await(() -> states(screen).equals(Arrays.asList("未使用", "已使用", "已失效")));
		click(screen, R.id.twoTV);
		await(() -> states(screen).equals(Arrays.asList("已使用")));
		click(screen, R.id.threeTV);
		await(() -> states(screen).equals(Arrays.asList("已失效")));
		click(screen, R.id.oneTV);
		await(() -> states(screen).equals(Arrays.asList("未使用")));

		ListView list = list(screen);
		// Item positions count the header, so the first voucher sits at the header count, not at
		// 0.
		int first = list.getHeaderViewsCount();
		list.performItemClick(rows(screen).get(0), first, first);
		VoucherInfoActivity info = follow(screen, VoucherInfoActivity.class);
		assertEquals("￥ 299.00", text(info, R.id.priceTV));
		assertEquals("首保套餐", text(info, R.id.moneyTV));
		// The voucher's date is the payment day plus the product's ValidDays, so this expects 365
		// for product 1.
		assertEquals("有效期:" + LocalDate.now().plusDays(365), text(info, R.id.timeTV));
		assertEquals("更换机油及机滤\n全车安全检查\n到店出示券码使用\n", text(info, R.id.contentTV));
	}

	@Test
	public void failedLoadIsTold() {
		// With the server down the list load fails, and the failure text is expected instead of
		// rows.
		server.stop();
		start(VoucherActivity.class);
		awaitFailure("失  败");
	}

	@Test
	public void rowStatusShowsItsTextOnRedOrGrey() throws Exception {
		List<BackendServer.Voucher> vouchers = paidVouchers("1", "2", "3", "4");
		vouchers.get(1).status = "正在使用";
		vouchers.get(2).status = "已使用";
		vouchers.get(3).time = "2020-01-01";
		VoucherActivity screen = start(VoucherActivity.class);
		await(() -> rows(screen).size() == 4);
		String[] texts = { "未使用", "正在使用", "已使用", "已失效" };
		// Vouchers still usable (未使用, 正在使用) get the red badge; used and expired ones get the grey
		// one.
		int[] badges = { R.drawable.redback, R.drawable.redback, R.drawable.grayrad, R.drawable.grayrad };
		List<View> rows = rows(screen);
		for (int i = 0; i < 4; i++) {
			TextView state = rows.get(i).findViewById(R.id.stateTV);
			assertEquals(texts[i], state.getText().toString());
			// texts[i] is the failure message, naming the row that broke.
			assertEquals(texts[i], badges[i], shadowOf(state.getBackground()).getCreatedFromResId());
		}
	}
}
