/*
 * Checks the personal center against the server. Once loaded it shows the user's name and both
 * downloaded images. Each of its five entries starts its screen, and only the profile and add-car
 * entries carry the loaded UserInfo. With the server stopped, the first load must end in the
 * failure toast.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.prisatix.eneity.UserInfo;

import org.junit.Test;

public class CenterActivityTest extends AppTest {

	@Test
	public void showsTheUserAndOpensEachEntry() throws Exception {
		loggedIn();
		CenterActivity center = start(CenterActivity.class);
		// the stand-in's avatar is 64x64, its background 96x64
		await(() -> "张三".equals(text(center, R.id.nameTV)) && "64x64".equals(size(center, R.id.headImg))
				&& "96x64".equals(size(center, R.id.topImg)));
		// Entries and screens are parallel arrays: index i of one goes with index i of the other.
		int[] entries = { R.id.oneRel, R.id.twoRel, R.id.threeRel, R.id.fourRel, R.id.fiveRel };
		Class<?>[] screens = { UserInfoActivity.class, RevisePassActivity.class, AddCarNumActivity.class,
				VoucherActivity.class, MyOrderActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(center, entries[i]);
			Intent next = shadowOf(center).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			UserInfo user = (UserInfo) next.getSerializableExtra("userInfo");
			// Indexes 0 and 2 are UserInfoActivity and AddCarNumActivity. They receive the loaded
			// user, whose first car is the one loggedIn registered.
			if (i == 0 || i == 2) {
				assertEquals("13800000001", user.getPhone());
				assertEquals("LZX0001A1000001", user.getElements().get(0).getCarNumber());
			} else {
				assertNull(user);
			}
		}
	}

	/** The size of the picture an image view shows once loaded, or null while it loads. */
	static String size(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// Anything but a BitmapDrawable, such as no drawable or a placeholder, gives null, so
		// await keeps polling until the download is shown.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() + "x"
				+ ((BitmapDrawable) d).getBitmap().getHeight() : null;
	}

	@Test
	public void failedLoadIsTold() {
		// Stopped before the screen starts, so the center's first load is the request that fails.
		server.stop();
		start(CenterActivity.class);
		awaitFailure("失  败");
	}
}
