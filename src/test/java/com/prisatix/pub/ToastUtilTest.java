/*
 * Robolectric test of ToastUtil.showerror: a known code shows its own text, and an unknown code
 * shows 查询失败： followed by the code. Each check reads the latest toast, so the second assertion
 * compares the second call's toast.
 */
package com.prisatix.pub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

	@Test
	public void knownCodeShowsItsTextAnyOtherTheCode() {
		ToastUtil.showerror(RuntimeEnvironment.getApplication(), 1002);
		assertEquals("用户key不正确或过期", ShadowToast.getTextOfLatestToast());
		ToastUtil.showerror(RuntimeEnvironment.getApplication(), 9999);
		assertEquals("查询失败：9999", ShadowToast.getTextOfLatestToast());
	}
}
