/*
 * Holds the detail page data of one brand-sale goods. Every field except properties is a String,
 * so prices, stock, sales, ratings and discount must be parsed before use. properties holds a
 * PropertyChildrenModel, set and read through its own accessors. Most descriptive fields, such as
 * effect, policy, packaging, spec and country, have setters only and are never read back from this
 * class.
 */
package com.pelreren.aishangmei.beans;

/** The details of one brand-sale goods, with its colour/size choices. */
public class FamousDetailModel {
	private String goods_id;
	private String cat_id;
	private String goods_name;
	private String brand_id;
	/**
	 * Stock count as text, set only; salesnum below is the number that can be read back.
	 */
	private String goods_number;
	private String salesnum;
	private String goods_weight;
	/**
	 * market_price and shop_price are both Strings, so a price drop must be computed from their
	 * parsed values, for example "199" and "159" give 40.
	 */
	private String market_price;
	private String shop_price;
	/**
	 * goods_desc can be read back, while goods_desc_app has a setter only.
	 */
	private String goods_desc;
	private String goods_thumb;
	private String goods_img;
	private String original_img;
	private String goods_effect;
	private String goods_policy;
	private String goods_packag;
	private String goods_applies;
	private String goods_spec;
	private String goods_quality;
	private String goods_country;
	private String goods_special;
	private String goods_tips;
	/**
	 * avg and comment_num are readable, while the scores field beside them is only set.
	 */
	private String avg;
	private String scores;
	private String comment_num;
	/**
	 * Discount as text, with no parsing or range check here.
	 */
	private String discount;
	/**
	 * End time kept as a String, with no format enforced by this class.
	 */
	private String end_time;
	/**
	 * app_goods_img can be read back, while goods_thumb, goods_img and original_img are only set.
	 */
	private String app_goods_img;
	private String goods_desc_app;
	/**
	 * Null until setProperties is called, and getProperties returns it as is.
	 */
	private PropertyChildrenModel properties;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getSalesnum() {
		return salesnum;
	}

	public void setSalesnum(String salesnum) {
		this.salesnum = salesnum;
	}

	public void setGoods_weight(String goods_weight) {
		this.goods_weight = goods_weight;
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

	public String getGoods_desc() {
		return goods_desc;
	}

	public void setGoods_desc(String goods_desc) {
		this.goods_desc = goods_desc;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public void setOriginal_img(String original_img) {
		this.original_img = original_img;
	}

	public void setGoods_effect(String goods_effect) {
		this.goods_effect = goods_effect;
	}

	public void setGoods_policy(String goods_policy) {
		this.goods_policy = goods_policy;
	}

	public void setGoods_packag(String goods_packag) {
		this.goods_packag = goods_packag;
	}

	public void setGoods_applies(String goods_applies) {
		this.goods_applies = goods_applies;
	}

	public void setGoods_spec(String goods_spec) {
		this.goods_spec = goods_spec;
	}

	public void setGoods_quality(String goods_quality) {
		this.goods_quality = goods_quality;
	}

	public void setGoods_country(String goods_country) {
		this.goods_country = goods_country;
	}

	public void setGoods_special(String goods_special) {
		this.goods_special = goods_special;
	}

	public void setGoods_tips(String goods_tips) {
		this.goods_tips = goods_tips;
	}

	public String getAvg() {
		return avg;
	}

	public void setAvg(String avg) {
		this.avg = avg;
	}

	public void setScores(String scores) {
		this.scores = scores;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getApp_goods_img() {
		return app_goods_img;
	}

	public void setApp_goods_img(String app_goods_img) {
		this.app_goods_img = app_goods_img;
	}

	public void setGoods_desc_app(String goods_desc_app) {
		this.goods_desc_app = goods_desc_app;
	}

	public PropertyChildrenModel getProperties() {
		return properties;
	}

	public void setProperties(PropertyChildrenModel properties) {
		this.properties = properties;
	}
}
