/*
 * Drives PushDemoReceiver through broadcasts built by push, using loggedIn, start, idle and shown
 * inherited from AppTest. An ordinary message should show a dialog and one notification and leave
 * the settings screen open. A following loginout payload should show a new logout dialog and add
 * no notification; it should also finish the settings screen, clear userId and show the home
 * screen's oneLin view.
 */
package com.prisatix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.zzhuixingchezhu.cyx.AppTest;
import com.prisatix.zzhuixingchezhu.cyx.MainActivity;
import com.prisatix.zzhuixingchezhu.cyx.R;
import com.prisatix.zzhuixingchezhu.cyx.SetUpActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PushDemoReceiverTest extends AppTest {

	/** Sends a pass-through payload as the Getui SDK does, on the action PushDemoReceiver is registered for. */
	private void push(String payload) {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.igexin.sdk.action.pXz7cyRhQk4TnA2vL9sWm3").setPackage(app.getPackageName());
		// Action 10001 with the payload as UTF-8 bytes is the form the receiver reads.
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(intent);
		// Runs the broadcast and everything it posts before the test checks the results.
		idle();
	}

	@Test
	public void messageShowsDialogAndNotificationLoginoutLogsOut() throws Exception {
		loggedIn();
		MainActivity home = start(MainActivity.class);
		SetUpActivity settings = start(SetUpActivity.class);
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);

		push("您的订单已支付");
		Dialog message = ShadowDialog.getLatestDialog();
		assertTrue(message.isShowing());
		// The dialog text has a newline after the payload.
		assertEquals("您的订单已支付\n", ((TextView) message.findViewById(R.id.titleTV)).getText().toString());
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("你有一条订单消息", shadowOf(shown.get(0)).getContentTitle());
		// An ordinary message must not close other screens.
		assertFalse(settings.isFinishing());

		push("loginout");
		Dialog notice = ShadowDialog.getLatestDialog();
		// The logout notice must be a new dialog, not the message dialog reused.
		assertTrue(notice != message && notice.isShowing());
		// an application window on the home screen: no overlay permission needed
		assertTrue(notice.getWindow().getAttributes().type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW);
		assertEquals("您的账号已在其他设备登录，请重新登录", ((TextView) notice.findViewById(R.id.titleTV)).getText().toString());
		// Still one: the logout adds no notification.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(settings.isFinishing());
		// The empty string is what SharePreferenceUtil returns for a missing key, so userId was
		// removed or saved as empty.
		assertEquals("", SharePreferenceUtil.getFromSP(home, "userId"));
		assertTrue(shown(home.findViewById(R.id.oneLin)));
	}
}
