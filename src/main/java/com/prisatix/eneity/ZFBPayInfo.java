/*
 * Read-only strings for an Alipay order, plus res, with no logic of its own. total_fee is a
 * string, so any arithmetic on the amount needs parsing first.
 */
package com.prisatix.eneity;

/** Alipay order data from Alipay.ashx. */
public class ZFBPayInfo {
	private int res;
	private String partner, seller_id, out_trade_no, subject, total_fee, notify_url, privatekey;
	public int getRes() {
		return res;
	}
	public String getPartner() {
		return partner;
	}
	public String getSeller_id() {
		return seller_id;
	}
	public String getOut_trade_no() {
		return out_trade_no;
	}
	public String getSubject() {
		return subject;
	}
	public String getTotal_fee() {
		return total_fee;
	}
	public String getNotify_url() {
		return notify_url;
	}
	public String getPrivatekey() {
		return privatekey;
	}
}
