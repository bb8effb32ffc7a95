/*
 * Tests the user info screen: the user's details and car list, how each car status is drawn, and
 * changing the avatar from the album or the camera. An avatar change goes pick or capture, then
 * crop, then upload, and each step runs when a result is handed back to the screen. The test
 * writes the image files the outside apps would write. MediaStoreProvider answers the scan the
 * framework asks for when the camera starts with a file output. Uploads are checked on the
 * server's stored bytes and version, and on the decoded size of the image shown.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatix.pub.Constants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class UserInfoActivityTest extends AppTest {

	/** 张三 with his approved car, another owner's car (未通过) and an unknown one (待审核). */
	private UserInfoActivity userWithThreeCars() throws Exception {
		String userId = loggedIn();
		api("/Api/AddCNumber.ashx", "userid", userId, "phone", "13800000001", "firstname", "张", "lastname", "三",
				"dealerid", "1", "cnumber", "LZX0001A1000003");
		api("/Api/AddCNumber.ashx", "userid", userId, "phone", "13800000001", "firstname", "张", "lastname", "三",
				"cnumber", "LZX9999");
		CenterActivity center = start(CenterActivity.class);
		await(() -> "张三".equals(text(center, R.id.nameTV)));
		click(center, R.id.oneRel);
		UserInfoActivity info = follow(center, UserInfoActivity.class);
		// The helper returns only once all three car rows are laid out.
		await(() -> list(info).getChildCount() == 3);
		return info;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.carnumList);
	}

	private static String row(ViewGroup row) {
		// Joins name, frame number and status so that one assertion covers a whole row.
		return ((TextView) row.findViewById(R.id.nameTV)).getText() + " " + ((TextView) row.findViewById(R.id.numTV)).getText()
				+ " " + ((TextView) row.findViewById(R.id.statuTV)).getText();
	}

	@Test
	public void showsTheUserAndCarsAndARejectedCarOpensTheEditor() throws Exception {
		UserInfoActivity info = userWithThreeCars();
		assertEquals("", text(info, R.id.nickTV));
		assertEquals("张三", text(info, R.id.nameTV));
		assertEquals("13800000001", text(info, R.id.phoneTV));
		assertEquals("恒通汽车武汉店", text(info, R.id.dealerTV));
		ListView cars = list(info);
		assertEquals("张三 LZX0001A1000001 已通过", row((ViewGroup) cars.getChildAt(0)));
		assertEquals("张三 LZX0001A1000003 未通过", row((ViewGroup) cars.getChildAt(1)));
		assertEquals("张三 LZX9999 待审核", row((ViewGroup) cars.getChildAt(2)));
		// Only the rejected row's status opens the editor, with the car's id and frame number as
		// extras.
		click(cars.getChildAt(1).findViewById(R.id.statuTV));
		Intent edit = shadowOf(info).getNextStartedActivity();
		assertEquals(ReviseCarNumActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(server.userByPhone("13800000001").cars.get(1).id, edit.getStringExtra("carNumId"));
		assertEquals("LZX0001A1000003", edit.getStringExtra("carNums"));
	}

	@Test
	public void carStatusGivesTextImageAndClickability() throws Exception {
		ListView cars = list(userWithThreeCars());
		// Drawables in row order: approved uses img1, rejected img3, pending img2.
		int[] images = { R.drawable.cstatu_img1, R.drawable.cstatu_img3, R.drawable.cstatu_img2 };
		for (int i = 0; i < 3; i++) {
			View row = cars.getChildAt(i);
			TextView status = row.findViewById(R.id.statuTV);
			assertEquals(images[i], shadowOf(row.findViewById(R.id.simgView).getBackground()).getCreatedFromResId());
			// Only row 1, the rejected car, gets a click listener and underlined status text.
			assertEquals(i == 1, status.hasOnClickListeners());
			assertEquals(i == 1, (status.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
		}
		// a rejected row recycled for an approved car loses its underline and its click
		View recycled = cars.getAdapter().getView(0, cars.getChildAt(1), cars);
		// Reusing the rejected row's view for position 0 must reset what that row had set.
		TextView status = recycled.findViewById(R.id.statuTV);
		assertEquals("已通过", status.getText().toString());
		assertFalse(status.hasOnClickListeners());
		assertEquals(0, status.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
	}

	@Test
	public void albumPictureIsCroppedUploadedAndShown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loggedIn();
		UserInfoActivity info = start(UserInfoActivity.class);
		await(() -> "张三".equals(text(info, R.id.nameTV)));
		click(info, R.id.headImg);
		Dialog sheet = ShadowDialog.getLatestDialog();
		ViewGroup items = sheet.findViewById(R.id.lLayout_content);
		assertEquals("拍照", ((TextView) items.getChildAt(0)).getText().toString());
		// Item 0 is the camera entry and item 1 the album entry.
		click(items.getChildAt(1));
		assertFalse(sheet.isShowing());
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		File picked = new File(Environment.getExternalStorageDirectory(), "album.png");
		// A 40-pixel square PNG stands for the picked picture.
		write(picked, 40);
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// The crop request reads the picked file and writes to Constants.HEADIMG, whose folder
		// must already exist.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(Constants.HEADIMG, output.getPath());
		assertTrue(new File(output.getPath()).getParentFile().isDirectory());

		write(new File(output.getPath()), 12); // the crop screen writes its result there
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// avatarVersion 1 marks the first upload.
		await(() -> server.userByPhone("13800000001").avatarVersion == 1);
		assertArrayEquals(Files.readAllBytes(new File(output.getPath()).toPath()), server.userByPhone("13800000001").avatar);
		// 12x12 matches the cropped file, not the 40-pixel pick, so the cropped file is what gets
		// shown.
		await(() -> "12x12".equals(CenterActivityTest.size(info, R.id.headImg)));
	}

	/**
	 * The host's part: a phone's media store. With target SDK 23, starting the camera with a file://
	 * EXTRA_OUTPUT makes the framework ask it to scan that file (MediaStore.scanFile); it answers the
	 * file's content Uri under Intent.EXTRA_STREAM.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static, so the camera test can read the path the framework asked to scan; it keeps its
		 * value between tests.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			// Answers the same external content Uri for any path asked.
			out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", 1));
			return out;
		}

		/**
		 * The remaining operations are not used by these tests and answer null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraPictureIsCroppedInPlaceUploadedAndShown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under the MediaStore authority so the framework's scan call reaches this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		loggedIn();
		UserInfoActivity info = start(UserInfoActivity.class);
		await(() -> "张三".equals(text(info, R.id.nameTV)));
		click(info, R.id.headImg);
		click(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0));
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		// The camera is started with request code 1.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 1", camera.intent.getAction() + " " + camera.requestCode);
		assertEquals(Constants.HEADIMG, MediaStoreProvider.scanned);

		File captured = new File(Constants.HEADIMG);
		write(captured, 30); // the camera writes its picture there
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// The crop after the camera uses request code 111, the code failedUploadIsTold sends to
		// mean the crop is done.
		assertEquals(111, crop.requestCode);
		assertEquals(Uri.fromFile(captured), crop.intent.getData());
		// Cropped in place: input and output are the same file.
		assertEquals(Uri.fromFile(captured), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		write(captured, 14); // the crop writes its result back over it
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		await(() -> server.userByPhone("13800000001").avatarVersion == 1);
		assertArrayEquals(Files.readAllBytes(captured.toPath()), server.userByPhone("13800000001").avatar);
		await(() -> "14x14".equals(CenterActivityTest.size(info, R.id.headImg)));
	}

	/** A small real PNG of the given side (legacy graphics: sizes are read from the file). */
	private static void write(File file, int side) throws Exception {
		// BufferedImage starts all black; only the side length matters to the size checks.
		ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	@Test
	public void failedUploadIsTold() throws Exception {
		loggedIn();
		UserInfoActivity info = start(UserInfoActivity.class);
		await(() -> "张三".equals(text(info, R.id.nameTV)));
		File cropped = File.createTempFile("head", ".jpg");
		write(cropped, 12);
		// Points the screen's avatar path at a real file, so the upload has bytes to send.
		Constants.HEADIMG = cropped.getPath();
		server.stop();
		// Code 111 with an OK result starts the upload, which fails with the server stopped.
		shadowOf(info).callOnActivityResult(111, Activity.RESULT_OK, new Intent()); // the crop is done
		awaitFailure("失  败");
	}
}
