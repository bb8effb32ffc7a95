/*
 * Drives the add-car screen the way a user reaches it from the personal center. fromCenter
 * registers and stores the user, waits for the center to show the name, taps the add-car entry and
 * starts the screen with the intent the center fired. The tests cover a dealer picked through
 * AgencyListActivity and handed back as a result, the empty-field check for each field, and a
 * failed submit against a stopped server.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.prisatix.server.BackendServer.Car;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddCarNumActivityTest extends AppTest {

	/**
	 * Kept so the first test can watch the center reload the user after the car is added.
	 */
	private CenterActivity center;

	/** Opened from the personal center, as the user does, once it has loaded the user. */
	private AddCarNumActivity fromCenter() throws Exception {
		loggedIn();
		center = start(CenterActivity.class);
		// Waiting for the name means the center has loaded the user before the entry is tapped, so
		// the intent it fires carries the user that prefills the form.
		await(() -> "张三".equals(text(center, R.id.nameTV)));
		click(center, R.id.threeRel);
		return follow(center, AddCarNumActivity.class);
	}

	@Test
	public void carIsAddedWithThePickedDealer() throws Exception {
		AddCarNumActivity add = fromCenter();
		// Prefilled from the user that loggedIn registered, including the dealer registered with
		// id 1.
		assertEquals("张 三 13800000001 恒通汽车武汉店", text(add, R.id.name1ET) + " " + text(add, R.id.name2ET) + " "
				+ text(add, R.id.phoneET) + " " + text(add, R.id.dealerTV));
		click(add, R.id.dealerRel);
		// The dealer row asks for AgencyListActivity with the DEALER request code. The test starts
		// that list itself and later feeds its result back with receiveResult.
		IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(AddCarNumActivity.DEALER, pick.requestCode);
		assertEquals(AgencyListActivity.class.getName(), pick.intent.getComponent().getClassName());
		AgencyListActivity dealers = start(AgencyListActivity.class, pick.intent);
		ListView list = dealers.findViewById(R.id.agencyList);
		await(() -> list.getChildCount() == 3);
		// Picking position 1, the second row, ends with dealerId 2 on the saved car below.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(dealers.isFinishing());
		shadowOf(add).receiveResult(pick.intent, shadowOf(dealers).getResultCode(), shadowOf(dealers).getResultIntent());
		assertEquals("恒通汽车长沙店", text(add, R.id.dealerTV));
		type(add, R.id.carnumET, "LZX0001A1000002");
		click(add, R.id.regverBtn);
		awaitToast("添加成功");
		assertTrue(add.isFinishing());
		// Index 0 is the car registered with the account, so the new car is index 1.
		Car car = server.userByPhone("13800000001").cars.get(1);
		assertEquals("LZX0001A1000002 2 已通过", car.carNumber + " " + car.dealerId + " " + car.status);
		await(() -> center.userInfo.getElements().size() == 2); // the center reloads the user
	}

	@Test
	public void formChecksEachFieldInTurn() throws Exception {
		AddCarNumActivity add = fromCenter();
		int[] fields = { R.id.name1ET, R.id.name2ET, R.id.phoneET, R.id.dealerTV, R.id.carnumET };
		String[] errors = { "姓不能为空", "名不能为空", "手机号不能为空", "经销商不能为空", "车架号不能为空" };
		// The center's loading dialog. Any request sent by the form would open a newer dialog and
		// replace it as the latest.
		Dialog centersLoading = ShadowDialog.getLatestDialog();
		// each field emptied in turn from the last, so every check is reached with those before it met
		for (int i = fields.length - 1; i >= 0; i--) {
			type(add, fields[i], "");
			click(add, R.id.regverBtn);
			assertEquals(errors[i], ShadowToast.getTextOfLatestToast());
		}
		assertSame(centersLoading, ShadowDialog.getLatestDialog()); // nothing was sent
		// The account still holds only its registered car.
		assertEquals(1, server.userByPhone("13800000001").cars.size());
	}

	@Test
	public void failedAddIsTold() throws Exception {
		AddCarNumActivity add = fromCenter();
		type(add, R.id.carnumET, "LZX0001A1000002");
		// The car number is typed and the prefilled fields pass their checks, so the click reaches
		// the request that fails on the stopped server.
		server.stop();
		click(add, R.id.regverBtn);
		awaitFailure("失  败");
		assertFalse(add.isFinishing());
	}
}
