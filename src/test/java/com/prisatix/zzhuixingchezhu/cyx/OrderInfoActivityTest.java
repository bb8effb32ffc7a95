/*
 * Tests the order detail screen, opened with an orderId extra as the list's row tap opens it.
 * detail waits until the action button has text, which marks the server's answer as shown. A paid
 * order must show its number, times, car and prices, plus a refund button that hands the same id
 * to ARefundActivity. Unpaid and refunding orders show their label and colour and open nothing. A
 * stopped server gives the load-failure toast.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OrderInfoActivityTest extends AppTest {

	/** The detail as MyOrderActivity's row tap opens it, once the stand-in's answer is shown. */
	private OrderInfoActivity detail(String orderId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class);
		OrderInfoActivity d = start(OrderInfoActivity.class, intent.putExtra("orderId", orderId));
		// The button is empty until the answer is applied, so its text shows the fields are
		// filled.
		await(() -> text(d, R.id.typeBtn).length() > 0);
		return d;
	}

	@Test
	public void paidOrderShowsItsFieldsAndHandsItselfToTheRefund() throws Exception {
		String userId = loggedIn();
		JSONObject o = api("/Api/OrderInfo.ashx", "productsid", "1", "userid", userId);
		String id = o.getString("OrderId");
		// Sends the order's first car element Id to the pay path before payment is reported as
		// successful.
		api("/Api/Alipay.ashx", "orderid", id, "cnumberid", o.getJSONArray("element").getJSONObject(0).getString("Id"));
		api("/Api/AlipayNotify.ashx", "out_trade_no", o.getString("OrderNumber"), "trade_status", "TRADE_SUCCESS");
		OrderInfoActivity d = detail(id);
		assertEquals("订单号： " + o.getString("OrderNumber"), text(d, R.id.orderNumTV));
		assertEquals("下单时间： " + o.getString("OrderDate"), text(d, R.id.timeTV));
		// The pay date comes from the server's own record, whatever the notify step stored.
		assertEquals("支付时间： " + server.order(id).payDate, text(d, R.id.timeOneTV));
		assertEquals("车架号： LZX0001A1000001", text(d, R.id.carNumTV));
		assertEquals("首保套餐", text(d, R.id.proTV));
		// Product 1 is ￥199.00; with the ￥2.00 fee, the total and the amount paid are both
		// ￥201.00.
		assertEquals("￥199.00", text(d, R.id.priceTV));
		assertEquals("手续费：￥2.00", text(d, R.id.poundageTV));
		assertEquals("合计：￥201.00", text(d, R.id.allPriceTV));
		assertEquals("￥201.00", text(d, R.id.paidPriceTV));
		assertEquals("申请退款", text(d, R.id.typeBtn));
		click(d, R.id.typeBtn);
		Intent refund = shadowOf(d).getNextStartedActivity();
		assertEquals(ARefundActivity.class.getName(), refund.getComponent().getClassName());
		assertEquals(id, refund.getStringExtra("orderId"));
	}

	@Test
	public void failedLoadIsTold() {
		server.stop();
		// Any id serves here, since the server is down before the screen loads.
		start(OrderInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("orderId", "1"));
		awaitFailure("加载失败");
	}

	@Test
	public void unpaidAndRefundingOrdersButtonsOpenNothing() throws Exception {
		String userId = loggedIn();
		String unpaid = api("/Api/OrderInfo.ashx", "productsid", "1", "userid", userId).getString("OrderId");
		JSONObject o = api("/Api/OrderInfo.ashx", "productsid", "2", "userid", userId);
		api("/Api/AlipayNotify.ashx", "out_trade_no", o.getString("OrderNumber"), "trade_status", "TRADE_SUCCESS");
		api("/Api/OrderReturn.ashx", "orderid", o.getString("OrderId"), "reason", "不需要了");
		// Pairs of order id and expected button text; colours[i] holds the matching colour,
		// darkRed for unpaid and reviseShallow for refunding.
		String[][] cases = { { unpaid, "去支付" }, { o.getString("OrderId"), "退款中" } };
		int[] colours = { R.color.darkRed, R.color.reviseShallow };
		for (int i = 0; i < 2; i++) {
			OrderInfoActivity d = detail(cases[i][0]);
			assertEquals(cases[i][1], text(d, R.id.typeBtn));
			assertEquals(d.getResources().getColor(colours[i]), ((TextView) d.findViewById(R.id.typeBtn)).getCurrentTextColor());
			click(d, R.id.typeBtn);
			// Neither state's button starts a screen.
			assertNull(shadowOf(d).getNextStartedActivity());
		}
	}
}
