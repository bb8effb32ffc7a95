package com.prisatix.eneity;

import com.prisatix.eneity.POrderInfo.CarNumEle;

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
	/** One order with the user's cars. */
	public static class Element {
		private String OrderId, OrderNumber, Status, ProductId, ProductName, ProductPic, ProductPrice, ProductSales, Processing, PriceCount, OrderDate, CModelsName;
		private List<CarNumEle> element;
		public String getOrderId() {
			return OrderId;
		}
		public String getOrderNumber() {
			return OrderNumber;
		}
		public String getStatus() {
			return Status;
		}
		public String getProductId() {
			return ProductId;
		}
		public String getProductName() {
			return ProductName;
		}
		public String getProductPic() {
			return ProductPic;
		}
		public String getProductPrice() {
			return ProductPrice;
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
		public String getOrderDate() {
			return OrderDate;
		}
		public String getCModelsName() {
			return CModelsName;
		}
		public List<CarNumEle> getElement() {
			return element;
		}
	}
}
