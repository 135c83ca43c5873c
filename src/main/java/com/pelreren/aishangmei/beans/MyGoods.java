/*
 * Holds one goods line of an order. It implements Serializable so an order's lines can travel in
 * an Intent or Bundle. The id is an int, the prices and subtotal are doubles, and the count is an
 * int. Only the name, price, count and app_goods_img have getters.
 */
package com.pelreren.aishangmei.beans;

import java.io.Serializable;

/** One goods line of an order. */
public class MyGoods implements Serializable {
	private int goods_id;
	private String goods_name;
	private String goods_sn;
	private double market_price;
	private double goods_price;
	private int goods_number;
	private String goods_img;
	private String app_goods_img;
	/**
	 * Stored as given and never recomputed; for example, price 25.0 with count 2 is not turned
	 * into 50.0 here.
	 */
	private double subtotal;

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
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

	public int getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getApp_goods_img() {
		return app_goods_img;
	}

	public void setApp_goods_img(String app_goods_img) {
		this.app_goods_img = app_goods_img;
	}

	public void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}
}
