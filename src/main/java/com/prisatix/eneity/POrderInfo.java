/*
 * Holds a placed order's fields plus element, the cars it can be paid for. Unlike the read-only
 * holders it has setters, so an order can be built or changed in code before it is passed on.
 * OrderListInfo.Element extends it, so each entry of the user's order list has these same fields.
 */
package com.prisatix.eneity;

import java.io.Serializable;
import java.util.List;

/** A placed order with the user's cars to pay for; handed to the payment screen as an extra. */
public class POrderInfo implements Serializable {
	/**
	 * Serialized forms are read back only when this number matches; keep it unchanged unless old
	 * serialized orders must be rejected.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * res and msg have getters only, so they stay 0 and null unless filled from outside the class.
	 */
	private int res;
	private String msg;
	/**
	 * Prices, counts and dates are strings; callers must parse them before doing arithmetic or
	 * comparing them.
	 */
	private String OrderId, OrderNumber, Status, ProductId, ProductName, ProductPic, ProductPrice, ProductSales, Processing, PriceCount, OrderDate, CModelsName;
	/**
	 * A field's declared List type is not enough: the list actually stored must itself be
	 * serializable, or writing the order into an extra fails. It stays null until set.
	 */
	private List<CarNumEle> element;
	public int getRes() {
		return res;
	}
	public String getMsg() {
		return msg;
	}
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public String getOrderNumber() {
		return OrderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		OrderNumber = orderNumber;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getProductId() {
		return ProductId;
	}
	public void setProductId(String productId) {
		ProductId = productId;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getProductPic() {
		return ProductPic;
	}
	public void setProductPic(String productPic) {
		ProductPic = productPic;
	}
	public String getProductPrice() {
		return ProductPrice;
	}
	public void setProductPrice(String productPrice) {
		ProductPrice = productPrice;
	}
	public String getProductSales() {
		return ProductSales;
	}
	public void setProductSales(String productSales) {
		ProductSales = productSales;
	}
	public String getProcessing() {
		return Processing;
	}
	public void setProcessing(String processing) {
		Processing = processing;
	}
	public String getPriceCount() {
		return PriceCount;
	}
	public void setPriceCount(String priceCount) {
		PriceCount = priceCount;
	}
	public String getOrderDate() {
		return OrderDate;
	}
	public void setOrderDate(String orderDate) {
		OrderDate = orderDate;
	}
	public String getCModelsName() {
		return CModelsName;
	}
	public void setCModelsName(String cModelsName) {
		CModelsName = cModelsName;
	}
	/**
	 * Returns the stored list itself, so changes through it change this order.
	 */
	public List<CarNumEle> getElement() {
		return element;
	}
	public void setElement(List<CarNumEle> element) {
		this.element = element;
	}
	/** A car the order can be paid for. */
	public static class CarNumEle implements Serializable {
		private static final long serialVersionUID = 1L;
		private String Id, CarNumber, CModelName;
		public String getId() {
			return Id;
		}
		public void setId(String id) {
			Id = id;
		}
		public String getCarNumber() {
			return CarNumber;
		}
		public void setCarNumber(String carNumber) {
			CarNumber = carNumber;
		}
		public String getCModelName() {
			return CModelName;
		}
		public void setCModelName(String cModelName) {
			CModelName = cModelName;
		}
	}
}
