/*
 * Tests the feedback screen. An empty submit is refused with a toast and the screen stays open. A
 * sent text is stored by the server under the logged-in user's id and closes the screen. With the
 * server stopped the failure toast is shown and the screen stays open.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SuggestActivityTest extends AppTest {

	@Test
	public void emptyIsRefusedSentIsStoredAndCloses() throws Exception {
		String userId = loggedIn();
		SuggestActivity suggest = start(SuggestActivity.class);
		click(suggest, R.id.submitBtn);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(suggest.isFinishing());
		type(suggest, R.id.contentET, "希望增加上门保养");
		click(suggest, R.id.submitBtn);
		await(suggest::isFinishing);
		// Exactly one entry shows the refused empty submit stored nothing.
		assertEquals(1, server.feedback.size());
		assertEquals(userId, server.feedback.get(0).userId);
		assertEquals("希望增加上门保养", server.feedback.get(0).contents);
	}

	@Test
	public void failedSendIsTold() {
		SuggestActivity suggest = start(SuggestActivity.class);
		server.stop();
		type(suggest, R.id.contentET, "希望增加上门保养");
		click(suggest, R.id.submitBtn);
		awaitFailure("失  败");
		assertFalse(suggest.isFinishing());
	}
}
