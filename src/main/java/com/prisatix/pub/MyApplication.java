package com.prisatix.pub;

import android.app.Application;

import org.xutils.x;

/**
 * Starts xUtils before any screen calls x.http() or x.image().
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
	}
}
