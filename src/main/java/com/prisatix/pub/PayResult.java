package com.prisatix.pub;

import java.util.Map;

/**
 * Alipay's answer to payV2 (keys resultStatus, result, memo): "9000" means paid, "6001" that the
 * user cancelled. The app reads resultStatus and result; a missing key gives null.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
