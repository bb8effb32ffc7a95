/*
 * Read-only strings for a WeChat pay request, plus res; there is no logic of its own. timestamp is
 * kept as a string, not a number.
 */
package com.prisatix.eneity;

/** WeChat pay request data from PayOrder.aspx. */
public class WXPayInfo {
	private int res;
	private String appid, partnerid, prepayid, noncestr, timestamp, sign;
	public int getRes() {
		return res;
	}
	public String getAppid() {
		return appid;
	}
	public String getPartnerid() {
		return partnerid;
	}
	public String getPrepayid() {
		return prepayid;
	}
	public String getNoncestr() {
		return noncestr;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public String getSign() {
		return sign;
	}
}
