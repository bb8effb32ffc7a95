/*
 * Holds app-wide mutable static state: server base addresses, shared Gson and JsonParser
 * instances, a list of activities, flags, paths and screen metrics. All of these keep their
 * literal or default values until other code assigns them.
 */
package com.prisatix.pub;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class Constants {
	public static String SERVERURL = "http://203.0.113.10:8022";
	public static String VERSIONURL = "http://203.0.113.1:8888";
	public static Gson gson = new Gson();
	public static JsonParser parser = new JsonParser();
	public static String upLoadApkUrl = "";
	public static String downloadDir = "jutaoapp/download/";
	/**
	 * Activities added here stay referenced by this static list until some code removes them.
	 */
	public static ArrayList<Activity> activity = new ArrayList<Activity>();
	public static boolean upfileFlag = false;
	public static boolean fragment = false;
	public static String PHOTO_PATH = "";
	public static String HEADIMG = "";
	public static float density = 0f;
	public static int scaleHeight = 0;
	public static int localVersion;
	public static int serverVersion;
	public static String url;
	public static int mScreenHeight = 0;
	public static int mScreenWidth = 0;
	public static int mWidth;
	public static int mHeight;
	public static float scale;
}
