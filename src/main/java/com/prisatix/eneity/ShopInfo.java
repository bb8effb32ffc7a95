/*
 * Wraps a result code and a list of product entries, each with its id, name, picture, sales, price
 * text and Mask as strings.
 */
package com.prisatix.eneity;

import java.util.List;

/** Product list answer of Products and IndexCoupon. */
public class ShopInfo {
	private int res;
	/**
	 * Stays null, not empty, when nothing set it, so callers must check it before iterating.
	 */
	private List<ShopEntity> elements;
	public int getRes() {
		return res;
	}
	public List<ShopEntity> getElements() {
		return elements;
	}
	/** One product tile. */
	public static class ShopEntity {
		private String ProductId, ProductName, ProductPic, ProductSales, DisplayPrice, Mask;
		public String getProductId() {
			return ProductId;
		}
		public String getProductName() {
			return ProductName;
		}
		public String getProductPic() {
			return ProductPic;
		}
		public String getProductSales() {
			return ProductSales;
		}
		public String getDisplayPrice() {
			return DisplayPrice;
		}
		public String getMask() {
			return Mask;
		}
	}
}
