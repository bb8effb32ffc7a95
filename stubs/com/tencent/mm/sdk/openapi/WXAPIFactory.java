// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. The IWXAPI it makes
// talks to no WeChat app and pays nothing: it keeps the last request sent, which a test reads
// with getLastReq().
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				synchronized (WXAPIFactory.class) {
					lastReq = req;
				}
				return true;
			}
		};
	}

	/**
	 * For tests: the last request any stand-in IWXAPI was sent, or null before any.
	 */
	public static synchronized BaseReq getLastReq() {
		return lastReq;
	}
}
