/*
 * onStartCommand picks the target file and runs download on the shared MyThreadFactory pool, which
 * posts 1001 on success or 1002 on failure. The handler was created on the main thread, so it
 * receives that message there; on 1001 it starts the package installer for the file, and in either
 * case it then stops the service. START_NOT_STICKY means a killed service is not restarted to
 * retry.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.prisatix.help.MyThreadFactory;
import com.prisatix.pub.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the new APK from extra "apkUrl" to Constants.downloadDir/<app name>.apk (the file
 * SetUpActivity.checkVersion deletes once up to date), asks the system to install it and stops.
 */
public class UpdateService extends Service {

	/**
	 * Set by onStartCommand and read later by the handler when the download ends.
	 */
	File updateFile;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1001) {// 下载完成，安装
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(updateFile),
						"application/vnd.android.package-archive");
				// An activity started from a Service context needs NEW_TASK.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
			}
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String apkUrl = intent.getStringExtra("apkUrl");
		// The name is the string resource from extra titleId plus .apk; without titleId it falls
		// back to the app's name.
		updateFile = new File(Constants.downloadDir, getString(intent.getIntExtra("titleId",
				R.string.app_name)) + ".apk");
		MyThreadFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(download(apkUrl, updateFile) ? 1001 : 1002);
			}
		});
		return START_NOT_STICKY;
	}

	/**
	 * Writes the body of apkUrl to file.
	 */
	private boolean download(String apkUrl, File file) {
		try {
			// Creates the folder if it is missing; if that fails, the FileOutputStream below
			// throws and download returns false.
			file.getAbsoluteFile().getParentFile().mkdirs();
			InputStream in = new URL(apkUrl).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				// read returns -1 only at end of stream; writing just len bytes keeps stale bytes
				// from a short last read out of the file.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// The finally block also runs on a read or write failure; the exception still
				// reaches the catch below, so the result is false.
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			Log.e("UpdateService", "download failed: " + e);
			return false;
		}
	}
}
