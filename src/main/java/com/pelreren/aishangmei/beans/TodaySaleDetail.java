/*
 * Holds one flash-sale goods as fourteen values that only the constructor sets. There are no
 * setters, so a changed value needs a new object. Getters expose most fields, and toString prints
 * all of them.
 */
package com.pelreren.aishangmei.beans;

/** The details of one flash-sale goods (end_date in unix seconds). */
public class TodaySaleDetail {
	private int group_id;
	private int goods_id;
	private String goods_name;
	private String start_date;
	/**
	 * A String of unix seconds, so it has to be parsed, for example with Long.parseLong, before it
	 * can be compared with a clock.
	 */
	private String end_date;
	private double market_price;
	private double shop_price;
	private double discount;
	private int total_sale;
	/**
	 * comment_num and comment_scores are kept as two separate ints; no average is worked out here.
	 */
	private int comment_num;
	private int comment_scores;
	private int collect;
	private String s_desc;
	private String goods_img;

	/**
	 * Takes the values in field order and stores each as given, with no checks; a null String is
	 * kept as null.
	 */
	public TodaySaleDetail(int group_id, int goods_id, String goods_name,
			String start_date, String end_date, double market_price,
			double shop_price, double discount, int total_sale, int comment_num,
			int comment_scores, int collect, String s_desc, String goods_img) {
		super();
		this.group_id = group_id;
		this.goods_id = goods_id;
		this.goods_name = goods_name;
		this.start_date = start_date;
		this.end_date = end_date;
		this.market_price = market_price;
		this.shop_price = shop_price;
		this.discount = discount;
		this.total_sale = total_sale;
		this.comment_num = comment_num;
		this.comment_scores = comment_scores;
		this.collect = collect;
		this.s_desc = s_desc;
		this.goods_img = goods_img;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getEnd_date() {
		return end_date;
	}

	public double getMarket_price() {
		return market_price;
	}

	public double getShop_price() {
		return shop_price;
	}

	public double getDiscount() {
		return discount;
	}

	public int getTotal_sale() {
		return total_sale;
	}

	public int getComment_num() {
		return comment_num;
	}

	public int getComment_scores() {
		return comment_scores;
	}

	public String getS_desc() {
		return s_desc;
	}

	public String getGoods_img() {
		return goods_img;
	}

	@Override
	public String toString() {
		// Lists every field by name in declaration order. A goods with goods_id 7 and no image
		// yields "TodaySaleDetail [group_id=..., goods_id=7, ..., goods_img=null]".
		return "TodaySaleDetail [group_id=" + group_id
				+ ", goods_id=" + goods_id
				+ ", goods_name=" + goods_name
				+ ", start_date=" + start_date
				+ ", end_date=" + end_date
				+ ", market_price=" + market_price
				+ ", shop_price=" + shop_price
				+ ", discount=" + discount
				+ ", total_sale=" + total_sale
				+ ", comment_num=" + comment_num
				+ ", comment_scores=" + comment_scores
				+ ", collect=" + collect
				+ ", s_desc=" + s_desc
				+ ", goods_img=" + goods_img + "]";
	}
}
