// Stand-in for Alipay's SDK class com.alipay.sdk.app.PayTask. No payment is made: payV2 answers
// as if the user cancelled (resultStatus "6001"). Only a test may make the next answer a paid one,
// by calling answerNextPaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static String nextPaidResult;
	private static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/**
	 * For tests only: the next payV2 call, and only that one, answers "9000" with this result.
	 */
	public static synchronized void answerNextPaid(String result) {
		nextPaidResult = result;
	}

	/**
	 * For tests: the order string of the last payV2 call, or null before any.
	 */
	public static synchronized String getLastOrderInfo() {
		return lastOrderInfo;
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> answer = new HashMap<String, String>();
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			if (nextPaidResult != null) {
				answer.put("resultStatus", "9000");
				answer.put("result", nextPaidResult);
				answer.put("memo", "");
				nextPaidResult = null;
				return answer;
			}
		}
		answer.put("resultStatus", "6001");
		answer.put("result", "");
		answer.put("memo", "用户中途取消");
		return answer;
	}
}
