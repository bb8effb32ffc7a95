package com.prisatix.eneity;

import java.util.List;

/** The user's orders from UserOrderList. */
public class OrderListInfo {
	private int res;
	private List<Element> elements;
	public int getRes() {
		return res;
	}
	public List<Element> getElements() {
		return elements;
	}
	/** One order with the user's cars: the fields of a placed order. */
	public static class Element extends POrderInfo {
		private static final long serialVersionUID = 1L;
	}
}
