/*
 * Tests the product detail screen, started with a product id extra as the shop grid starts it.
 * detail waits until the product name shows, because the data arrives after the screen opens.
 * Buying opens login when logged out, and when logged in it places an order and opens the payment
 * screen. A user with no approved car gets a notice dialog instead, and an unknown id shows a
 * failure.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.prisatix.help.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ShopInfoActivityTest extends AppTest {

	/** The detail of a product, started as the shop's grid starts it. */
	private ShopInfoActivity detail(String productId, String name) {
		ShopInfoActivity info = start(ShopInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class).putExtra("proId", productId));
		await(() -> text(info, R.id.proTV).equals(name));
		return info;
	}

	@Test
	public void buyingAsksLoginWhenLoggedOutElseOrdersAndOpensPayment() throws Exception {
		ShopInfoActivity info = detail("1", "首保套餐");
		assertEquals("首保特惠", text(info, R.id.nameTV));
		assertEquals("恒通汽车武汉店", text(info, R.id.commanyTV));
		assertEquals("套餐原价￥ 299.00", text(info, R.id.oldPriceTV));
		assertEquals("￥ 199.00", text(info, R.id.newPriceTV));
		assertEquals("更换机油及机滤\n全车安全检查\n到店出示券码使用\n", text(info, R.id.contentTV));

		click(info, R.id.payTV);
		// Logged out, buying opens login at once and no order is placed.
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.orders.isEmpty());

		loggedIn();
		click(info, R.id.payTV);
		// The order is placed on the server before payment starts, so the test waits for the
		// started activity.
		await(() -> shadowOf(info).peekNextStartedActivity() != null);
		OrderPayActivity pay = follow(info, OrderPayActivity.class);
		assertEquals(1, server.orders.size());
		assertTrue(text(pay, R.id.orderNumTV).endsWith(server.orders.get(0).number));
		assertEquals("首保套餐", text(pay, R.id.proTV));
		// The total of 201.00 differs from the 199.00 detail price, so payment shows the total
		// from the server's order answer.
		assertEquals("合计：￥201.00", text(pay, R.id.allPriceTV));
	}

	@Test
	public void noApprovedCarShowsNoticeInsteadOfOrdering() throws Exception {
		// 李四's frame number: 未通过; an unknown one: 待审核.
		String userId = register("13800000004", "pw4", "王", "五", "2", "LZX0001A1000003");
		api("/Api/AddCNumber.ashx", "userid", userId, "firstname", "王", "lastname", "五", "cnumber", "LZX9999A9999999");
		// Saving the id under userId is what makes the screens treat this user as logged in.
		SharePreferenceUtil.saveToSP(RuntimeEnvironment.getApplication(), "userId", userId);
		ShopInfoActivity info = detail("3", "空调清洗");

		click(info, R.id.payTV);
		// Waits for a dialog that has the confirm button, so a progress dialog shown earlier does
		// not count.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sureTV) != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		click(notice.findViewById(R.id.sureTV));
		assertFalse(notice.isShowing());
		assertTrue(server.orders.isEmpty());
		// After the notice no order exists and no screen was started.
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void unknownProductIsToldNotDrawn() {
		start(ShopInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class).putExtra("proId", "99"));
		awaitFailure("商品不存在");
	}
}
