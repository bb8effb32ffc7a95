// Stand-in for the Getui (个推) push SDK's com.igexin.sdk.PushManager. Instead of registering with
// Getui's servers, it makes a client id itself and hands it to the app the way the SDK does once
// registered: a broadcast to the app's own package with "action" = 10002 and "clientid", on the
// action the manifest registers PushDemoReceiver for.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;

public class PushManager {

	private static final String ACTION = "com.igexin.sdk.action.pXz7cyRhQk4TnA2vL9sWm3";

	private static PushManager instance;

	private String clientId;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * The client id is made once per process and sent again on every call.
	 */
	public synchronized void initialize(Context context) {
		if (clientId == null) {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(String.format("%02x", b));
			}
			clientId = hex.toString();
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
