/*
 * Drives the order payment screen against the backend server. payment() logs in, adds a second
 * frame number for the owner, places an order for product 1 through the API and starts
 * OrderPayActivity with the parsed order answer as its extra. chooseCar taps a row in the screen's
 * frame-number list, and a car must be chosen before paying. One test checks the displayed order
 * and the WeChat pay request. The other checks the Alipay order string's signature against the
 * server's public key, then the failure answer and the paid answer.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.prisatix.eneity.POrderInfo;
import com.prisatix.pub.Constants;
import com.prisatix.server.BackendServer;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OrderPayActivityTest extends AppTest {

	/**
	 * Set by payment(), so they are valid only after it ran; the tests compare the stored car id
	 * and order number against them.
	 */
	private BackendServer.User owner;
	private BackendServer.Order order;

	/** 张三 with both his cars orders product 1; the payment screen gets the order as the detail screen hands it on. */
	private OrderPayActivity payment() throws Exception {
		String userId = loggedIn();
		api("/Api/AddCNumber.ashx", "userid", userId, "firstname", "张", "lastname", "三", "cnumber", "LZX0001A1000002");
		owner = server.userByPhone("13800000001");
		String answer = api("/Api/OrderInfo.ashx", "productsid", "1", "userid", userId).toString();
		// Read at index 0, which assumes the server held no orders before this call.
		order = server.orders.get(0);
		return start(OrderPayActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class)
				.putExtra("porderInfo", Constants.gson.fromJson(answer, POrderInfo.class)));
	}

	/** Opens the frame-number list and taps a row, as a user does. */
	private void chooseCar(OrderPayActivity pay, int row) {
		ListView cars = pay.findViewById(R.id.carNList);
		click(pay, R.id.chooseRel);
		assertTrue(shown(cars));
		// A freshly built row view for the index is passed, so the list's item listener runs
		// without the list being laid out.
		cars.performItemClick(cars.getAdapter().getView(row, null, cars), row, row);
		assertFalse(shown(cars));
	}

	@Test
	public void showsOrderAndSendsWechatRequestForChosenCar() throws Exception {
		OrderPayActivity pay = payment();
		assertEquals("订单号： " + order.number, text(pay, R.id.orderNumTV));
		assertEquals("首保套餐", text(pay, R.id.proTV));
		assertEquals("待支付", text(pay, R.id.statusTV));
		assertEquals("合计：￥201.00", text(pay, R.id.allPriceTV));
		assertEquals(2, ((ListView) pay.findViewById(R.id.carNList)).getAdapter().getCount());
		chooseCar(pay, 1);
		assertEquals("LZX0001A1000002", text(pay, R.id.carnumTV));

		// Kept so the wait below can tell a new request from an earlier one; the comparison is by
		// identity.
		BaseReq before = WXAPIFactory.getLastReq();
		click(pay, R.id.wxpayRel);
		click(pay, R.id.payBtn);
		await(() -> WXAPIFactory.getLastReq() != before);
		// Row 1 is the owner's second car, so choosing it must store that car's id on the server's
		// order.
		assertEquals(owner.cars.get(1).id, order.carId);
		PayReq req = (PayReq) WXAPIFactory.getLastReq();
		assertEquals("wx00000000000000a1 1900000001 Sign=WXPay", req.appId + " " + req.partnerId + " " + req.packageValue);
		assertFalse(req.prepayId.isEmpty() || req.sign.isEmpty());
	}

	@Test
	public void paymentNeedsCarThenSignsOrderAndReadsTheAnswer() throws Exception {
		OrderPayActivity pay = payment();
		click(pay, R.id.payBtn);
		assertEquals("请选择车架号", ShadowToast.getTextOfLatestToast());
		// The still empty car id shows the refused attempt never reached the server.
		assertEquals("", order.carId);

		chooseCar(pay, 0);
		String last = PayTask.getLastOrderInfo();
		click(pay, R.id.payBtn);
		awaitToast("支付失败");
		String sent = PayTask.getLastOrderInfo();
		// Identity comparison with the earlier order string proves that a new one was handed to
		// PayTask.
		assertTrue(sent != last && sent.contains("&out_trade_no=\"" + order.number + "\"&subject=\"首保套餐\""));
		// The signature starts 7 characters past the match, the length of &sign=", and runs to the
		// next quote. It is URL-encoded, so it is decoded before the Base64 step.
		int at = sent.indexOf("&sign=\"");
		String sign = URLDecoder.decode(sent.substring(at + 7, sent.indexOf('"', at + 7)), "UTF-8");
		Signature rsa = Signature.getInstance("SHA1withRSA");
		rsa.initVerify(server.alipayPublicKey());
		// Everything before &sign is the signed content, verified with SHA1withRSA under the
		// server's public key.
		rsa.update(sent.substring(0, at).getBytes(StandardCharsets.UTF_8));
		assertTrue(rsa.verify(Base64.getDecoder().decode(sign)));
		assertFalse(pay.isFinishing());

		// The earlier attempt shows that PayTask's default answer is a failure; this answer with
		// status 9000 is read as paid and closes the screen.
		PayTask.answerNextPaid("resultStatus={9000}");
		click(pay, R.id.payBtn);
		awaitToast("支付成功");
		assertTrue(pay.isFinishing());
	}
}
