/*
 * Tests the editing screens reached from the user info screen: nickname, a rejected frame number,
 * and password. Each save is checked on the server's record, and for nickname and frame number
 * also on the info screen left open behind the editor. Blank input must send nothing, which the
 * tests read as no progress dialog having appeared. Failed saves with the server stopped must show
 * the failure toast and keep the editor open.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatix.eneity.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReviseActivitiesTest extends AppTest {

	@Test
	public void nicknameIsSavedAndTheInfoScreenShowsIt() throws Exception {
		loggedIn();
		UserInfoActivity info = start(UserInfoActivity.class);
		await(() -> "张三".equals(text(info, R.id.nameTV)));
		click(info, R.id.nickRel);
		ReviseNickActivity nick = follow(info, ReviseNickActivity.class);
		click(nick, R.id.keepTV); // empty: nothing is sent
		assertNull(ShadowDialog.getLatestDialog());
		// The padding spaces check that the nickname is trimmed before it is sent.
		type(nick, R.id.nickET, " 老张 ");
		click(nick, R.id.keepTV);
		await(nick::isFinishing);
		assertEquals("老张", server.userByPhone("13800000001").nick);
		// The info screen still open behind shows the new nickname without being restarted.
		await(() -> "老张".equals(text(info, R.id.nickTV)));
	}

	@Test
	public void rejectedFrameNumberIsCheckedAgain() throws Exception {
		String userId = loggedIn();
		api("/Api/AddCNumber.ashx", "userid", userId, "phone", "13800000001", "firstname", "张", "lastname", "三",
				"cnumber", "LZX0001A1000003");
		UserInfoActivity info = start(UserInfoActivity.class);
		ListView cars = info.findViewById(R.id.carnumList);
		// Two rows: the approved car and the added frame number, which the server marks as
		// rejected.
		await(() -> cars.getChildCount() == 2);
		// the extras UserInfoActivity's 未通过 row hands on
		Intent intent = new Intent(info, ReviseCarNumActivity.class).putExtra("carNums", "LZX0001A1000003")
				.putExtra("carNumId", server.userByPhone("13800000001").cars.get(1).id);
		ReviseCarNumActivity edit = start(ReviseCarNumActivity.class, intent);
		assertEquals("LZX0001A1000003", text(edit, R.id.carnumET));
		// A single space counts as empty, so the input is trimmed before the check.
		type(edit, R.id.carnumET, " ");
		click(edit, R.id.keepTV); // empty: nothing is sent
		assertNull(ShadowDialog.getLatestDialog());
		// A frame number the server accepts turns the same car record, index 1, to approved.
		type(edit, R.id.carnumET, "LZX0001A1000002");
		click(edit, R.id.keepTV);
		await(edit::isFinishing);
		assertEquals("已通过", server.userByPhone("13800000001").cars.get(1).status);
		await(() -> cars.getChildCount() == 2 && "LZX0001A1000002 已通过".equals(
				((TextView) cars.getChildAt(1).findViewById(R.id.numTV)).getText() + " "
						+ ((TextView) cars.getChildAt(1).findViewById(R.id.statuTV)).getText()));
	}

	@Test
	public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
		loggedIn();
		RevisePassActivity pass = start(RevisePassActivity.class);
		// Wrong old password with matching new ones: the server refuses it and the screen stays
		// open.
		fill(pass, "wrong", "newpw1", "newpw1");
		click(pass, R.id.sureBtn);
		awaitToast("修改失败");
		assertFalse(pass.isFinishing());
		// Only the old password is retyped; both new fields keep their earlier values.
		type(pass, R.id.oldPassET, "secret1");
		click(pass, R.id.sureBtn);
		awaitToast("修改成功");
		assertTrue(pass.isFinishing());
		assertEquals("newpw1", server.userByPhone("13800000001").pwd);
	}

	@Test
	public void passwordFormChecksEachFieldInTurn() throws Exception {
		loggedIn();
		RevisePassActivity pass = start(RevisePassActivity.class);
		// Each row gives the old, new and repeated password and then the expected toast; the
		// fields are checked in that order, and the last row differs only in the repeat.
		String[][] steps = { { "", "", "", "请输入当前登陆的密码" }, { "secret1", "", "", "输入新密码" },
				{ "secret1", "newpw1", "", "再次输入新密码" }, { "secret1", "newpw1", "newpw2", "两次新密码不一样" } };
		for (String[] step : steps) {
			fill(pass, step[0], step[1], step[2]);
			click(pass, R.id.sureBtn);
			assertEquals(step[3], ShadowToast.getTextOfLatestToast());
		}
		// No dialog and the unchanged server password show that none of the four refusals sent a
		// request.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("secret1", server.userByPhone("13800000001").pwd);
	}

	private static void fill(RevisePassActivity pass, String old, String fresh, String again) {
		type(pass, R.id.oldPassET, old);
		type(pass, R.id.newPassET, fresh);
		type(pass, R.id.newPassOneET, again);
	}

	@Test
	public void failedSavesAreTold() throws Exception {
		// Both editors start without a login, with an empty UserInfo and an arbitrary car id,
		// because only the failure path runs here.
		ReviseNickActivity nick = start(ReviseNickActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ReviseNickActivity.class).putExtra("userInfo", new UserInfo()));
		ReviseCarNumActivity edit = start(ReviseCarNumActivity.class, new Intent(nick, ReviseCarNumActivity.class)
				.putExtra("carNums", "LZX0001A1000003").putExtra("carNumId", "1"));
		server.stop();
		type(nick, R.id.nickET, "老张");
		click(nick, R.id.keepTV);
		awaitFailure("失  败");
		// Reset so that the second wait cannot be met by the first editor's toast.
		ShadowToast.reset();
		click(edit, R.id.keepTV);
		awaitFailure("失  败");
		assertFalse(nick.isFinishing() || edit.isFinishing());
	}
}
