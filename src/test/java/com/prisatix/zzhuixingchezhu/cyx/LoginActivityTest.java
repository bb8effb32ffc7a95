/*
 * Tests login against an account registered through the API. The right password must finish the
 * screen, store the user id in shared preferences, hide the open home screen's strip, and send the
 * push client id to the server. Empty fields are refused in order. A wrong password is told and
 * stores no id, and a stopped server gives the same toast.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisatix.help.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

	@Test
	public void rightPasswordStoresUserIdClosesSendsClientIdAndHomeHidesStrip() throws Exception {
		String userId = register("13800000002", "pw123", "李", "四", "2", "LZX0001A1000003");
		// Home is started first and kept alive, so the test can see its strip hide once the login
		// succeeds.
		MainActivity home = start(MainActivity.class);
		assertTrue(shown(home.findViewById(R.id.oneLin)));
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.iphoneET, "13800000002");
		type(login, R.id.passET, "pw123");
		click(login, R.id.loginBtn);
		await(login::isFinishing);
		assertEquals(userId, SharePreferenceUtil.getFromSP(RuntimeEnvironment.getApplication(), "userId"));
		await(() -> !shown(home.findViewById(R.id.oneLin)));
		// the client id PushManager handed PushDemoReceiver went out with the login
		String cid = SharePreferenceUtil.getFromSP(home, "cid");
		// A non-empty cid shows the push receiver stored one before login; it must equal what the
		// server saved for the user.
		assertFalse(cid.isEmpty());
		assertEquals(cid, server.userByPhone("13800000002").clientId);
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		register("13800000003", "pw123", "王", "五", "3", "LZX0001A1000004");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.loginBtn);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.iphoneET, "13800000003");
		click(login, R.id.loginBtn);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.passET, "wrong");
		click(login, R.id.loginBtn);
		awaitToast("登陆失败");
		assertFalse(login.isFinishing());
		assertTrue(SharePreferenceUtil.getFromSP(login, "userId").isEmpty());
		// Without the reset, awaitFailure would match the earlier identical toast at once instead
		// of waiting for the new one.
		ShadowToast.reset();
		server.stop(); // a failed request is told too
		click(login, R.id.loginBtn);
		awaitFailure("登陆失败");
	}
}
