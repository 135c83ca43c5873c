/*
 * Holds one goods of a category page. Unlike the cart and brand-sale models, the id is an int and
 * the prices and discount are doubles, so they need no parsing. The field name has a setter only,
 * and goods_name is the name that can be read back.
 */
package com.pelreren.aishangmei.beans;

/** One goods of a category page (mother-and-baby, adult, food, digital...). */
public class MyBaby {
	private int goods_id;
	private String goods_name;
	private String name;
	private double market_price;
	private double shop_price;
	/**
	 * A double kept exactly as set; this class does not derive it from the two prices.
	 */
	private double discount;
	private String goods_img;

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getShop_price() {
		return shop_price;
	}

	public void setShop_price(double shop_price) {
		this.shop_price = shop_price;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}
}
