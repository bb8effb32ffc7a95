/*
 * Holds one area and its telephone number as strings, read only through getters.
 */
package com.prisatix.eneity;

/** A customer-service phone. */
public class CSPhoneInfo {
	private String Area, Tel;
	public String getArea() {
		return Area;
	}
	public String getTel() {
		return Tel;
	}
}
