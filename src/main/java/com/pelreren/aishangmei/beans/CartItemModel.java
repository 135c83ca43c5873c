/*
 * Holds one cart row exactly as the cart list returns it. Ids, quantity and prices are kept as
 * Strings, so any sum or comparison must parse them first; only rec_type and delivery_id are ints.
 * Several fields, such as user_id, market_price, goods_attr and is_real, have setters only and are
 * not read back except in toString.
 */
package com.pelreren.aishangmei.beans;

/** One row of the shopping cart, as the cart list returns it. */
public class CartItemModel {
	/**
	 * goods_id, g_id and rec_id are separate identifiers of the row, each with its own getter.
	 */
	private String goods_id;
	private String goods_name;
	private String rec_id;
	private String user_id;
	private String activities_id;
	/**
	 * Quantity as text; for example "2" has to be parsed before being multiplied by goods_price.
	 */
	private String goods_number;
	private String market_price;
	/**
	 * Price as text; a non-numeric value makes parsing throw, so callers decide how to handle it.
	 */
	private String goods_price;
	private String goods_attr;
	private String is_real;
	private String g_id;
	private String goods_thumb;
	private String goods_img;
	/**
	 * original_img and app_goods_img have getters, while goods_thumb and goods_img are only set.
	 */
	private String original_img;
	private String app_goods_img;
	private int rec_type;
	/**
	 * An int, unlike the other ids, so a row that never had it set reads back as 0.
	 */
	private int delivery_id;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setActivities_id(String activities_id) {
		this.activities_id = activities_id;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public void setGoods_attr(String goods_attr) {
		this.goods_attr = goods_attr;
	}

	public void setIs_real(String is_real) {
		this.is_real = is_real;
	}

	public String getG_id() {
		return g_id;
	}

	public void setG_id(String g_id) {
		this.g_id = g_id;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getOriginal_img() {
		return original_img;
	}

	public void setOriginal_img(String original_img) {
		this.original_img = original_img;
	}

	public String getApp_goods_img() {
		return app_goods_img;
	}

	public void setApp_goods_img(String app_goods_img) {
		this.app_goods_img = app_goods_img;
	}

	public int getRec_type() {
		return rec_type;
	}

	public void setRec_type(int rec_type) {
		this.rec_type = rec_type;
	}

	public int getDelivery_id() {
		return delivery_id;
	}

	public void setDelivery_id(int delivery_id) {
		this.delivery_id = delivery_id;
	}

	@Override
	public String toString() {
		// Lists every field, including the set-only ones; unset Strings print as "null".
		return "CartItemModel [goods_id=" + goods_id
				+ ", goods_name=" + goods_name
				+ ", rec_id=" + rec_id
				+ ", user_id=" + user_id
				+ ", activities_id=" + activities_id
				+ ", goods_number=" + goods_number
				+ ", market_price=" + market_price
				+ ", goods_price=" + goods_price
				+ ", goods_attr=" + goods_attr
				+ ", is_real=" + is_real
				+ ", g_id=" + g_id
				+ ", goods_thumb=" + goods_thumb
				+ ", goods_img=" + goods_img
				+ ", original_img=" + original_img
				+ ", app_goods_img=" + app_goods_img
				+ ", rec_type=" + rec_type
				+ ", delivery_id=" + delivery_id + "]";
	}
}
