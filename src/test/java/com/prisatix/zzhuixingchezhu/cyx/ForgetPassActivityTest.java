/*
 * Covers password recovery, reached from the login screen's forgot link. It requests a texted code
 * and refuses a wrong code without touching the stored password. The right code replaces the
 * password, so only the new one logs in. Other tests run the shared empty-field sequence, try an
 * unregistered phone, and make both requests fail against a stopped server.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ForgetPassActivityTest extends AppTest {

	@Test
	public void newPasswordIsSetWithTheTextedCode() throws Exception {
		register("13900000011", "oldpw", "赵", "六", "3", "LZX0001A1000005");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forgetTV);
		ForgetPassActivity forget = follow(login, ForgetPassActivity.class);
		String code = requestCode(forget, "13900000011");
		// Appending a digit gives a code that cannot equal the one the server stored for this
		// phone.
		type(forget, R.id.codeET, code + "0");
		type(forget, R.id.passET, "newpw");
		click(forget, R.id.sureBtn);
		awaitToast("验证码输入错误"); // checked by the server, which alone knows the code
		assertEquals("oldpw", server.userByPhone("13900000011").pwd);
		type(forget, R.id.codeET, code);
		click(forget, R.id.sureBtn);
		awaitToast("密码找回成功");
		assertTrue(forget.isFinishing());
		// In the login answer, res is 1 for a good password and 0 for a refused one.
		assertEquals(1, api("/Api/Login.ashx", "loginphone", "13900000011", "Loginpwd", "newpw").getInt("res"));
		assertEquals(0, api("/Api/Login.ashx", "loginphone", "13900000011", "Loginpwd", "oldpw").getInt("res"));
	}

	@Test
	public void formChecksEachFieldAndAnUnknownPhone() {
		ForgetPassActivity forget = start(ForgetPassActivity.class);
		// Leaves phone and code filled and only the password empty, so typing a password completes
		// the form.
		refusesEachEmptyField(forget, R.id.sureBtn, "13900000012");
		type(forget, R.id.passET, "newpw");
		click(forget, R.id.sureBtn);
		awaitToast("该手机号未注册");
		assertFalse(forget.isFinishing());
	}

	@Test
	public void failedRequestsAreToldAndTheCodeCanBeAskedAgain() {
		ForgetPassActivity forget = start(ForgetPassActivity.class);
		server.stop();
		type(forget, R.id.iphoneET, "13900000013");
		click(forget, R.id.codeTV);
		awaitFailure("验证码获取失败");
		// After a failed code request the button offers a retry and stays clickable instead of
		// counting down.
		assertEquals("重新获取", text(forget, R.id.codeTV));
		assertTrue(forget.findViewById(R.id.codeTV).isClickable());
		type(forget, R.id.codeET, "123456");
		type(forget, R.id.passET, "newpw");
		click(forget, R.id.sureBtn);
		awaitFailure("失  败");
	}
}
