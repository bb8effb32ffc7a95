/*
 * Tests the two-step registration. RegisterActivity takes the phone, SMS code and password and
 * passes them to CarInfoActivity, which adds the name, dealer and frame number and sends the
 * registration. The dealer comes back from AgencyListActivity as an activity result under request
 * code CarInfoActivity.DEALER, and the test hands that result over through the Robolectric shadow.
 * The other tests walk each form's checks in order, the end of the code countdown, and the
 * failures shown once the server is stopped.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.prisatix.eneity.AgencyInfo;
import com.prisatix.pub.Constants;
import com.prisatix.server.BackendServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class RegisterActivityTest extends AppTest {

	@Test
	public void ownerRegistersWithDealerPickedFromList() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.registerTV);
		RegisterActivity register = follow(login, RegisterActivity.class);
		// Fetches an SMS code for this number; the code button then stays unclickable while its
		// countdown runs.
		String code = requestCode(register, "13900000001");
		assertFalse(register.findViewById(R.id.codeTV).isClickable());
		type(register, R.id.codeET, code);
		type(register, R.id.passET, "newpw1");
		click(register, R.id.registerBtn);
		CarInfoActivity carInfo = follow(register, CarInfoActivity.class);
		assertEquals("13900000001", text(carInfo, R.id.phoneET));

		click(carInfo, R.id.dealerRel);
		ShadowActivity.IntentForResult pick = shadowOf(carInfo).peekNextStartedActivityForResult();
		assertEquals(CarInfoActivity.DEALER, pick.requestCode);
		AgencyListActivity picker = follow(carInfo, AgencyListActivity.class);
		ListView rows = picker.findViewById(R.id.agencyList);
		await(() -> rows.getAdapter().getCount() == 3);
		// Position 1 picks the second of the three dealers, the one whose id 2 is asserted below.
		rows.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("2", ((AgencyInfo) result.getSerializableExtra("agencyInfo")).getId());
		// The picker's result is handed back by hand, with the same request intent, so that
		// CarInfoActivity fills in the dealer name.
		shadowOf(carInfo).receiveResult(pick.intent, Activity.RESULT_OK, result);
		assertEquals("恒通汽车长沙店", text(carInfo, R.id.dealerTV));

		type(carInfo, R.id.name1ET, "李");
		type(carInfo, R.id.name2ET, "四");
		type(carInfo, R.id.carnumET, "LZX0001A1000003");
		click(carInfo, R.id.regverBtn);
		awaitToast("注册成功");
		assertTrue(register.isFinishing() && carInfo.isFinishing());
		// The shared activity list is empty once registration succeeds, matching both screens
		// finishing.
		assertTrue(Constants.activity.isEmpty());
		BackendServer.User u = server.userByPhone("13900000001");
		// The four fields are joined into one string so that a mismatch shows all of them at once.
		assertEquals("newpw1 李 四 2", u.pwd + " " + u.firstName + " " + u.lastName + " " + u.dealerId);
		assertEquals(1, u.cars.size());
		assertEquals("LZX0001A1000003 已通过", u.cars.get(0).carNumber + " " + u.cars.get(0).status);
	}

	@Test
	public void registerFormChecksEachFieldAndCountdownEnds() {
		RegisterActivity register = start(RegisterActivity.class);
		// Walks the form's refusals for each empty field with this phone; no next screen may have
		// started afterwards.
		refusesEachEmptyField(register, R.id.registerBtn, "13900000002");
		assertNull(shadowOf(register).getNextStartedActivity());
		// Advancing the main looper 61 seconds runs the whole resend countdown, after which the
		// button shows its resend label and is clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", text(register, R.id.codeTV));
		assertTrue(register.findViewById(R.id.codeTV).isClickable());
		server.stop(); // a failed request is told and the code can be asked for again
		click(register, R.id.codeTV);
		awaitFailure("验证码获取失败");
		assertEquals("重新获取", text(register, R.id.codeTV));
		assertTrue(register.findViewById(R.id.codeTV).isClickable());
	}

	@Test
	public void carInfoFormChecksEachFieldTheServerChecksTheCode() throws Exception {
		api("/Api/SMS.ashx", "loginphone", "13900000003");
		// A digit is appended to the stored code, so it can never match and the server rejects it.
		CarInfoActivity carInfo = start(CarInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CarInfoActivity.class).putExtra("phone", "13900000003").putExtra("pass", "pw2").putExtra("whereId", "1")
				.putExtra("code", server.codes.get("13900000003") + "0"));
		// The phone field is emptied so the check order can be walked: surname, given name, phone,
		// dealer, frame number, then the server's code check.
		type(carInfo, R.id.phoneET, "");
		refused(carInfo, "姓不能为空");
		type(carInfo, R.id.name1ET, "王");
		refused(carInfo, "名不能为空");
		type(carInfo, R.id.name2ET, "五");
		refused(carInfo, "手机号不能为空");
		type(carInfo, R.id.phoneET, "13900000003");
		refused(carInfo, "经销商不能为空");
		AgencyInfo dealer = Constants.gson.fromJson("{\"Id\":\"3\",\"Name\":\"恒通汽车南昌店\"}", AgencyInfo.class);
		// Delivers the dealer as if the picker had returned it, without opening the list screen.
		shadowOf(carInfo).callOnActivityResult(CarInfoActivity.DEALER, Activity.RESULT_OK, new Intent().putExtra("agencyInfo", dealer));
		refused(carInfo, "车架号不能为空");
		type(carInfo, R.id.carnumET, "LZX0001A1000004");
		refused(carInfo, "验证码输入错误");
		server.stop();
		// With the server stopped the send fails; the progress dialog must be dismissed and no
		// user created.
		refused(carInfo, "失  败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(server.userByPhone("13900000003"));
	}

	/**
	 * Clicks submit, waits for the given toast and requires the form to stay open.
	 */
	private void refused(CarInfoActivity carInfo, String toast) {
		click(carInfo, R.id.regverBtn);
		awaitToast(toast);
		assertFalse(carInfo.isFinishing());
	}
}
