/*
 * Read-only holder of one order's details, with every date, number, price and status kept as a
 * string, so any parsing is left to the reader.
 */
package com.prisatix.eneity;

/** Order detail answer of OrderDetail. */
public class OrderInfo {
	/**
	 * The only int; with no setter it stays 0 unless something outside this class fills it.
	 */
	private int res;
	private String OrderDate, PayDate, OrderNumber, CarNumber, ProductPic, ProductName, ProductSales, Processing, PriceCount, PayPrice, Status;
	public int getRes() {
		return res;
	}
	public String getOrderDate() {
		return OrderDate;
	}
	public String getPayDate() {
		return PayDate;
	}
	public String getOrderNumber() {
		return OrderNumber;
	}
	public String getCarNumber() {
		return CarNumber;
	}
	public String getProductPic() {
		return ProductPic;
	}
	public String getProductName() {
		return ProductName;
	}
	public String getProductSales() {
		return ProductSales;
	}
	public String getProcessing() {
		return Processing;
	}
	public String getPriceCount() {
		return PriceCount;
	}
	public String getPayPrice() {
		return PayPrice;
	}
	public String getStatus() {
		return Status;
	}
}
