package com.prisatix.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's string settings (userId, name, pass, cid) in one preferences file.
 */
public class SharePreferenceUtil {

	private static final String NAME = "zzhuixingchezhu";

	/**
	 * Answers "" for a key never saved, so callers may call equals on the result.
	 */
	public static String getFromSP(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void saveToSP(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * The same file opened in multi-process mode, for the push receiver's writes.
	 */
	@SuppressWarnings("deprecation")
	public static void saveToMP(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
		sp.edit().putString(key, value).commit();
	}
}
