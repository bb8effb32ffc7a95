/*
 * A serializable bean that holds one product record as plain strings. It pairs a res/msg result
 * with the product's identifying, pricing, dealer, description and picture fields, and each field
 * is read and written through its own getter and setter.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class ProductInfo implements Serializable {
	/**
	 * With a fixed serialVersionUID, a stored serialized copy still deserializes after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field is a String, so values such as price and sales are kept as text, and each stays
	 * null until its setter runs.
	 */
	private String res,msg,Mask,DisplayPrice,ProductDetailPic;
	public String getRes() {
		return res;
	}
	public void setRes(String res) {
		this.res = res;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getProductId() {
		return ProductId;
	}
	public void setProductId(String productId) {
		// Setters assign the capitalized fields directly; because the parameter names are
		// lowercase, no this. qualifier is needed.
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
	public String getProductSales() {
		return ProductSales;
	}
	public void setProductSales(String productSales) {
		ProductSales = productSales;
	}
	public String getProductPrice() {
		return ProductPrice;
	}
	public void setProductPrice(String productPrice) {
		ProductPrice = productPrice;
	}
	public String getPriceCount() {
		return PriceCount;
	}
	public void setPriceCount(String priceCount) {
		PriceCount = priceCount;
	}
	public String getCModelsName() {
		return CModelsName;
	}
	public void setCModelsName(String cModelsName) {
		CModelsName = cModelsName;
	}
	public String getDealerName() {
		return DealerName;
	}
	public void setDealerName(String dealerName) {
		DealerName = dealerName;
	}
	public String getProductDesc() {
		return ProductDesc;
	}
	public void setProductDesc(String productDesc) {
		ProductDesc = productDesc;
	}
	public String getMask() {
		return Mask;
	}
	public void setMask(String mask) {
		Mask = mask;
	}
	public String getDisplayPrice() {
		return DisplayPrice;
	}
	public void setDisplayPrice(String displayPrice) {
		DisplayPrice = displayPrice;
	}
	public String getProductDetailPic() {
		return ProductDetailPic;
	}
	public void setProductDetailPic(String productDetailPic) {
		ProductDetailPic = productDetailPic;
	}
	/**
	 * These fields are declared after the accessors that use them, which Java allows for instance
	 * fields, and they start null like the ones above.
	 */
	private String ProductId, ProductName, ProductPic, ProductSales, ProductPrice, PriceCount, CModelsName, DealerName, ProductDesc;
}
