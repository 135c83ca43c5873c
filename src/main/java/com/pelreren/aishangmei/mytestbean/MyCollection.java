/*
 * Holds one collected goods with its ids, prices, stock count, pictures and record type. Setters
 * store each value as given. Which id names the goods depends on rec_type, so a reader must check
 * rec_type first.
 */
package com.pelreren.aishangmei.mytestbean;

/** One goods the user has collected (rec_type 0 = brand-sale goods by goods_id; 1 and 2 = sale goods by g_id). */
public class MyCollection {
	private int rec_id;
	private int is_attention;
	private int goods_id;
	private String goods_name;
	private double market_price;
	/**
	 * The price fields are doubles taken as given; none of them is derived from another here.
	 */
	private double shop_pricep;
	private double promote_pricel;
	private int goods_number;
	private String goods_thumb;
	private String goods_img;
	private double refer_prices;
	/**
	 * Chooses the id to use. For 0, read getGoods_id; for 1 or 2, read getG_id. For example,
	 * rec_type 2 with g_id "15" points at sale goods 15, while goods_id may stay 0.
	 */
	private int rec_type;
	/**
	 * A String, unlike the int goods_id, so it must be compared as text or parsed before it is
	 * used as a number.
	 */
	private String g_id;
	private String app_goods_img;

	public void setRec_id(int rec_id) {
		this.rec_id = rec_id;
	}

	public void setIs_attention(int is_attention) {
		this.is_attention = is_attention;
	}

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

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getShop_pricep() {
		return shop_pricep;
	}

	public void setShop_pricep(double shop_pricep) {
		this.shop_pricep = shop_pricep;
	}

	public void setPromote_pricel(double promote_pricel) {
		this.promote_pricel = promote_pricel;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public void setRefer_prices(double refer_prices) {
		this.refer_prices = refer_prices;
	}

	public int getRec_type() {
		return rec_type;
	}

	public void setRec_type(int rec_type) {
		this.rec_type = rec_type;
	}

	public String getG_id() {
		return g_id;
	}

	public void setG_id(String g_id) {
		this.g_id = g_id;
	}

	public String getApp_goods_img() {
		return app_goods_img;
	}

	public void setApp_goods_img(String app_goods_img) {
		this.app_goods_img = app_goods_img;
	}
}
