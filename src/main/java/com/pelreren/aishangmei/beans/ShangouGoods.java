/*
 * Plain data holder for one item in a sale activity, with every value, including prices, amounts
 * and times, kept as a string. It has only the implicit no-argument constructor, so all fields
 * stay null until their setters run.
 */
package com.pelreren.aishangmei.beans;

public class ShangouGoods {
	private String act_name;
	private String group_buy_id;
	private String goods_id;
	/**
	 * Prices and the discount are strings too, so arithmetic on them needs parsing first, and an
	 * unparseable value fails at that point rather than here.
	 */
	private String market_price;
	private String shop_price;
	private String all_sale;
	private String discount;
	private String app_goods_img;
	/**
	 * restrict_amount is a string like the rest; nothing here limits or validates it.
	 */
	private String restrict_amount;
	/**
	 * The three time fields are plain strings with no parsing or ordering check, so a caller
	 * comparing them must convert them first.
	 */
	private String begin_time;
	private String terminal_time;
	private String now_time;
	
	public String getBegin_time() {
		return begin_time;
	}
	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}
	public String getTerminal_time() {
		return terminal_time;
	}
	public void setTerminal_time(String terminal_time) {
		this.terminal_time = terminal_time;
	}
	public String getNow_time() {
		return now_time;
	}
	public void setNow_time(String now_time) {
		this.now_time = now_time;
	}
	public String getAct_name() {
		return act_name;
	}
	public void setAct_name(String act_name) {
		this.act_name = act_name;
	}
	public String getGroup_buy_id() {
		return group_buy_id;
	}
	public void setGroup_buy_id(String group_buy_id) {
		this.group_buy_id = group_buy_id;
	}
	
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getMarket_price() {
		return market_price;
	}
	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}
	public String getShop_price() {
		return shop_price;
	}
	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}
	public String getAll_sale() {
		return all_sale;
	}
	public void setAll_sale(String all_sale) {
		this.all_sale = all_sale;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getApp_goods_img() {
		return app_goods_img;
	}
	public void setApp_goods_img(String app_goods_img) {
		this.app_goods_img = app_goods_img;
	}
	public String getRestrict_amount() {
		return restrict_amount;
	}
	public void setRestrict_amount(String restrict_amount) {
		this.restrict_amount = restrict_amount;
	}
	
	
}
