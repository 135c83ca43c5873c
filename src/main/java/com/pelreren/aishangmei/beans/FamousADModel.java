/*
 * Plain data holder for one ad entry from the server, filled by JsonToModel.getFamousAD from JSON
 * keys named like its fields. Every value except id is kept as a string exactly as received, so no
 * time or discount is parsed here. Both constructors leave unsupplied fields null. getFamousAD, by
 * contrast, sets every field, turning a missing key into an empty string and a missing id into 0.
 */
package com.pelreren.aishangmei.beans;

public class FamousADModel {
	private int id;
	private String img;
	private String brand_img;
	private String title;
	private String begin_time;
	private String end_time;
	private String ctime;
	/**
	 * The _1 variants and the plain discount fields are separate JSON keys copied one to one; no
	 * relation between them is enforced here.
	 */
	private String max_discount_1;
	private String max_discount;
	private String min_discount;
	private String min_discount_1;
	private String appimg; // 广告图

	/**
	 * Leaves every reference field null and id at 0 until the setters run.
	 */
	public FamousADModel() {
		super();
	}

	public FamousADModel(int id, String img, String brand_img, String title,
			String begin_time, String end_time, String ctime,
			String max_discount_1, String max_discount, String min_discount,
			String min_discount_1, String appimg) {
		super();
		this.id = id;
		this.img = img;
		this.brand_img = brand_img;
		this.title = title;
		this.begin_time = begin_time;
		this.end_time = end_time;
		this.ctime = ctime;
		this.max_discount_1 = max_discount_1;
		this.max_discount = max_discount;
		this.min_discount = min_discount;
		this.min_discount_1 = min_discount_1;
		this.appimg = appimg;
	}

	public String getAppimg() {
		return appimg;
	}

	public void setAppimg(String appimg) {
		this.appimg = appimg;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getBrand_img() {
		return brand_img;
	}

	public void setBrand_img(String brand_img) {
		this.brand_img = brand_img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getMax_discount_1() {
		return max_discount_1;
	}

	public void setMax_discount_1(String max_discount_1) {
		this.max_discount_1 = max_discount_1;
	}

	public String getMax_discount() {
		return max_discount;
	}

	public void setMax_discount(String max_discount) {
		this.max_discount = max_discount;
	}

	public String getMin_discount() {
		return min_discount;
	}

	public void setMin_discount(String min_discount) {
		this.min_discount = min_discount;
	}

	public String getMin_discount_1() {
		return min_discount_1;
	}

	public void setMin_discount_1(String min_discount_1) {
		this.min_discount_1 = min_discount_1;
	}

}
