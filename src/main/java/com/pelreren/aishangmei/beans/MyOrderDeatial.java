/*
 * Holds the details of one order: its number, formatted time, consignee, mobile, address and
 * total. Province, city and district are int ids here, where AllAddress keeps them as names, so
 * showing a full address needs some mapping from id to name. The total is a String, and order_id
 * has a setter only.
 */
package com.pelreren.aishangmei.beans;

/** The details of one order: its number, time, delivery address (region ids) and total. */
public class MyOrderDeatial {
	private int order_id;
	private String order_sn;
	private String formated_add_time;
	/**
	 * An unset region reads back as 0, the int default.
	 */
	private int province;
	private int city;
	private int district;
	private String address;
	private String consignee;
	private String mobile;
	/**
	 * Total kept as text, so arithmetic on it needs parsing first.
	 */
	private String total_fee;

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getFormated_add_time() {
		return formated_add_time;
	}

	public void setFormated_add_time(String formated_add_time) {
		this.formated_add_time = formated_add_time;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getDistrict() {
		return district;
	}

	public void setDistrict(int district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
}
