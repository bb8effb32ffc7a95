package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;
import com.prisatix.push.PushDemoReceiver;
import com.prisatix.server.BackendServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the screen tests: the backend stand-in on a free port, screens started as the app
 * starts them, and waits that idle the main looper until xUtils' and EventBus' deliveries arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendServer server;
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startBackend() throws Exception {
		server = new BackendServer();
		Constants.SERVERURL = server.start(0);
		Constants.VERSIONURL = Constants.SERVERURL;
	}

	@After
	public void stopAll() {
		for (ActivityController<?> c : started) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished and destroyed by the screen itself
			}
		}
		Constants.activity.clear();
		PushDemoReceiver.payloadData.setLength(0);
		server.stop();
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		started.add(c);
		idle();
		return c.get();
	}

	/** Starts the screen that the given one asked for, with the intent it gave. */
	protected <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", next != null);
		assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(screen.getName()));
		return start(screen, next);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	protected void await(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static long lastClick;

	/** Waits for the toast that tells of a failed request; its progress dialog is closed by then. */
	protected void awaitFailure(String text) {
		awaitToast(text);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Clicks as a user would; xUtils drops a second click on a screen within 300 ms. */
	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected static void click(View v) {
		long wait = lastClick + 310 - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(v.performClick());
		lastClick = System.currentTimeMillis();
	}

	/** Pulls the view down by hand and lets go, as a user asks a list to refresh. */
	protected static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 900; y += 30) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/**
	 * Asks for a code with the phone typed in, waits until the stand-in's answer closes the progress
	 * dialog and the countdown shows, and answers the code the stand-in texted.
	 */
	protected String requestCode(Activity a, String phone) {
		type(a, R.id.iphoneET, phone);
		click(a, R.id.codeTV);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(text(a, R.id.codeTV).matches("\\d+秒"));
		return server.codes.get(phone);
	}

	/**
	 * The phone, code and password form that register and forgot-password share: refuses each empty
	 * field in turn, asking for a code on the way, and leaves the password empty.
	 */
	protected void refusesEachEmptyField(Activity a, int submit, String phone) {
		click(a, R.id.codeTV);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", text(a, R.id.codeTV));
		click(a, submit);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.iphoneET, phone);
		click(a, submit);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.codeET, requestCode(a, phone));
		click(a, submit);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
	}

	/** Calls the stand-in directly, as another client would, with the fields in a form body. */
	protected JSONObject api(String path, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.SERVERURL + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = conn.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers an owner through the stand-in's own paths and answers the new user's id. */
	protected String register(String phone, String pass, String first, String last, String dealerId,
			String frameNumber) throws Exception {
		api("/Api/SMS.ashx", "loginphone", phone);
		api("/Api/register.ashx", "loginphone", phone, "code", server.codes.get(phone), "loginpwd", pass, "firstname", first,
				"lastname", last, "dealerid", dealerId, "cnumber", frameNumber, "clientid", "", "type", "android");
		return api("/Api/Login.ashx", "loginphone", phone, "Loginpwd", pass).getString("userid");
	}

	/** Registers the owner of a seeded car and stores the id as the app does after logging in. */
	protected String loggedIn() throws Exception {
		String userId = register("13800000001", "secret1", "张", "三", "1", "LZX0001A1000001");
		SharePreferenceUtil.saveToSP(RuntimeEnvironment.getApplication(), "userId", userId);
		return userId;
	}
}
