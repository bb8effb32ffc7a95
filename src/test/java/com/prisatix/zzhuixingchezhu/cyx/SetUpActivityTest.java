/*
 * Tests the settings screen: the about page, the service phone list, the feedback entry, log-out
 * and the version check. Feedback opens login when logged out and SuggestActivity when logged in.
 * Log-out clears the saved user id, closes settings and makes the home screen's login strip
 * visible again. The update test points the shared Constants.downloadDir at a temporary folder,
 * drives UpdateService by hand and restores the folder in finally so that later tests see the old
 * value.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SetUpActivityTest extends AppTest {

	@Test
	public void aboutPagePhonesAndFeedbackNeedingLogin() {
		SetUpActivity settings = start(SetUpActivity.class);
		assertFalse(shown(settings.findViewById(R.id.outLogBtn)));
		click(settings, R.id.oneRel);
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
		assertEquals(Constants.SERVERURL + "/Admin/about/AboutWeb.aspx", about.getStringExtra("url"));
		assertEquals("关于软件", about.getStringExtra("title"));

		// A one-element array lets the lambda keep the list it found.
		ListView[] phones = new ListView[1];
		await(() -> { // the phones arrive after the screen opens: reopen the dialog until they show
			click(settings, R.id.twoRel);
			phones[0] = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.phoneList);
			return phones[0].getAdapter().getCount() == 3;
		});
		// Idling lets the list lay out its rows, so that getChildAt returns views.
		idle();
		assertEquals("救援热线", ((TextView) phones[0].getChildAt(2).findViewById(R.id.addrTV)).getText().toString());
		click(phones[0].getChildAt(2).findViewById(R.id.callImg));
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone icon starts a dial intent with the row's number, not a direct call.
		assertEquals("tel:400-800-0110", dial.getDataString());

		click(settings, R.id.threeRel);
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackWhenLoggedInAndLogOutShowsHomeStrip() throws Exception {
		loggedIn();
		MainActivity home = start(MainActivity.class);
		// The login strip is hidden while a user id is saved.
		assertFalse(shown(home.findViewById(R.id.oneLin)));
		SetUpActivity settings = start(SetUpActivity.class);
		click(settings, R.id.threeRel);
		assertEquals(SuggestActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shown(settings.findViewById(R.id.outLogBtn)));
		click(settings, R.id.outLogBtn);
		idle();
		// Log-out stores an empty string as the user id rather than removing the key.
		assertEquals("", SharePreferenceUtil.getFromSP(settings, "userId"));
		assertTrue(settings.isFinishing());
		assertTrue(shown(home.findViewById(R.id.oneLin)));
	}

	@Test
	public void newerVersionDownloadsApkSameVersionSaysUpToDate() throws Exception {
		String dir = Constants.downloadDir;
		File tmp = Files.createTempDirectory("apk").toFile();
		Constants.downloadDir = tmp.getPath();
		try {
			SetUpActivity settings = start(SetUpActivity.class);
			click(settings, R.id.fourRel); // the stand-in's version 2 against versionCode 1
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			// Accepting the offer is what starts UpdateService.
			click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
			idle();
			Intent update = shadowOf(settings).getNextStartedService();
			assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
			assertEquals(R.string.app_name, update.getIntExtra("titleId", 0));
			// The recorded service intent is not run on its own, so the service is built and
			// started here from it.
			UpdateService service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1).get();
			// The download is named after the app name plus .apk, inside the temporary folder.
			File apk = new File(tmp, settings.getString(R.string.app_name) + ".apk");
			await(() -> shadowOf(service).isStoppedBySelf());
			assertTrue(apk.length() > 0);
			// The service ends by starting an activity with the package-archive MIME type, the
			// install step.
			assertEquals("application/vnd.android.package-archive", shadowOf(service).getNextStartedActivity().getType());

			// installed version 2: the same as the server's
			shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).setLongVersionCode(2);
			// A fresh screen is started after the installed version code was raised to 2.
			SetUpActivity updated = start(SetUpActivity.class);
			click(updated, R.id.fourRel);
			awaitToast("当前已是最新版本");
			// The latest dialog is still the first offer, so no new offer was shown.
			assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
			// The earlier download is gone once the app is found up to date.
			assertFalse(apk.exists());
		} finally {
			Constants.downloadDir = dir;
			// File.delete removes the folder only when it is empty.
			tmp.delete();
		}
	}
}
