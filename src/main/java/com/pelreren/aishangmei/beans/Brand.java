/*
 * Holds one brand of the search page. The constructor sets only the id and name, so brand_img
 * stays null until setBrand_img is called.
 */
package com.pelreren.aishangmei.beans;

/** A brand of the search page. */
public class Brand {
	private int brand_id;
	private String brand_name;
	private String brand_img;
	/**
	 * Kept as text, and it has a setter only.
	 */
	private String goods_num;

	public Brand(int brand_id, String brand_name) {
		super();
		this.brand_id = brand_id;
		this.brand_name = brand_name;
	}

	public int getBrand_id() {
		return brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getBrand_img() {
		return brand_img;
	}

	public void setBrand_img(String brand_img) {
		this.brand_img = brand_img;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}
}
