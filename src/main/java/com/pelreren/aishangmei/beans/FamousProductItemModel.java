/*
 * Holds one goods of a brand-sale list. All values are Strings, including both prices. Readers get
 * the id, name, both prices and app_goods_img, while goods_thumb and original_img have setters
 * only.
 */
package com.pelreren.aishangmei.beans;

/** One goods of a brand-sale list. */
public class FamousProductItemModel {
	private String goods_id;
	private String goods_name;
	private String goods_thumb;
	/**
	 * Both prices are text; for example "299" and "199" have to be parsed before a saving of 100
	 * can be shown.
	 */
	private String market_price;
	private String shop_price;
	private String original_img;
	private String app_goods_img;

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

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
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

	public void setOriginal_img(String original_img) {
		this.original_img = original_img;
	}

	public String getApp_goods_img() {
		return app_goods_img;
	}

	public void setApp_goods_img(String app_goods_img) {
		this.app_goods_img = app_goods_img;
	}
}
