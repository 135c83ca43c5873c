/*
 * Carries one group-buy goods: ids, name, pictures, sale dates, three prices, a sales count and a
 * text field, each stored as given by its setter. Robbed, TeHui and ZY extend it and keep all its
 * fields. Being Serializable, any of them can go through Java serialization whole, since every
 * field is a primitive or a String.
 */
package com.pelreren.aishangmei.beans;

import java.io.Serializable;

/** One overseas group-buy goods; goods_price is the shop price, refer_prices the price abroad. */
public class MyUniqoGoods implements Serializable {
	private int group_buy_id;
	private int goods_id;
	private String goods_name;
	private String goods_thumb;
	/**
	 * start_date and end_date are plain Strings; no date format is checked.
	 */
	private String start_date;
	private String end_date;
	private String app_goods_img;
	private double market_price;
	private double goods_price;
	/**
	 * discount is stored as given, not worked out from market_price and goods_price, so nothing
	 * here keeps it in line with them.
	 */
	private double discount;
	private int all_sale;
	private String r_reasono;
	/**
	 * A double like the other prices, so comparing it with goods_price should allow for binary
	 * rounding rather than use ==.
	 */
	private double refer_prices;

	public int getGroup_buy_id() {
		return group_buy_id;
	}

	public void setGroup_buy_id(int group_buy_id) {
		this.group_buy_id = group_buy_id;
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

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getApp_goods_img() {
		return app_goods_img;
	}

	public void setApp_goods_img(String app_goods_img) {
		this.app_goods_img = app_goods_img;
	}

	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(double goods_price) {
		this.goods_price = goods_price;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setAll_sale(int all_sale) {
		this.all_sale = all_sale;
	}

	public void setR_reasono(String r_reasono) {
		this.r_reasono = r_reasono;
	}

	public double getRefer_prices() {
		return refer_prices;
	}

	public void setRefer_prices(double refer_prices) {
		this.refer_prices = refer_prices;
	}
}
