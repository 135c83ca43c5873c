/*
 * Holds one user coupon. It implements Serializable so it can travel in an Intent or Bundle. Its
 * brand and category lists hold MyBrand and MyCateGory items, which are Serializable too; a list
 * item of another type would make serializing the coupon fail.
 */
package com.pelreren.aishangmei.beans;

import java.io.Serializable;
import java.util.List;

/** One coupon of the user: name, value, validity (unix seconds) and the brands/categories it applies to. */
public class AllCurpon implements Serializable {
	private int id;
	private String name;
	private int type;
	private float outmoney;
	/**
	 * Read through getMoney; outmoney and type have setters only.
	 */
	private float money;
	/**
	 * Validity bounds are kept as int, not long or Date, so any date formatting has to convert
	 * them first.
	 */
	private int begin_time;
	private int end_time;
	/**
	 * Null until set; callers that iterate it need a null check.
	 */
	private List<MyBrand> brandList;
	private List<MyCateGory> categoryList;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setOutmoney(float outmoney) {
		this.outmoney = outmoney;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public int getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(int begin_time) {
		this.begin_time = begin_time;
	}

	public int getEnd_time() {
		return end_time;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public List<MyBrand> getBrandList() {
		return brandList;
	}

	public void setBrandList(List<MyBrand> brandList) {
		this.brandList = brandList;
	}

	public List<MyCateGory> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<MyCateGory> categoryList) {
		this.categoryList = categoryList;
	}
}
