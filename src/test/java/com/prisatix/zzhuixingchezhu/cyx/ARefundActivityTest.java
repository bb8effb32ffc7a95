/*
 * Checks that a refund lands on the order whose id the screen was given. Two orders are placed and
 * reported paid through the API, and the screen is opened with the second one's id. Submitting
 * must change only that order's status and reason. A second pass, with the server stopped, must
 * show the failure toast and keep the screen open.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ARefundActivityTest extends AppTest {

	@Test
	public void refundReachesTheStandInForTheOrderItWasGiven() throws Exception {
		String userId = loggedIn();
		// Two orders let the test prove the refund follows the intent's id and leaves the other
		// order paid.
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			JSONObject o = api("/Api/OrderInfo.ashx", "productsid", String.valueOf(i + 1), "userid", userId);
			ids[i] = o.getString("OrderId");
			api("/Api/AlipayNotify.ashx", "out_trade_no", o.getString("OrderNumber"), "trade_status", "TRADE_SUCCESS");
		}
		// the extra OrderInfoActivity hands on
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARefundActivity.class).putExtra("orderId", ids[1]);
		ARefundActivity refund = start(ARefundActivity.class, intent);
		// An empty reason is refused on the screen with a toast, before any request is sent.
		click(refund, R.id.submitBtn);
		assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast());
		type(refund, R.id.contentET, "买错了");
		click(refund, R.id.submitBtn);
		awaitToast("申请成功");
		assertTrue(refund.isFinishing());
		assertEquals("退款中", server.order(ids[1]).status);
		assertEquals("买错了", server.order(ids[1]).reason);
		assertEquals("已支付", server.order(ids[0]).status);

		// Reuses the intent with the id replaced by the first order's. The server is stopped only
		// after the screen starts, so the submit below is the request that fails.
		refund = start(ARefundActivity.class, intent.putExtra("orderId", ids[0]));
		server.stop();
		type(refund, R.id.contentET, "买错了");
		click(refund, R.id.submitBtn);
		awaitFailure("申请失败");
		assertFalse(refund.isFinishing());
	}
}
