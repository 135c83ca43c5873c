/*
 * Holds one delivery address as plain fields filled through setters, with getters only for the
 * fields read elsewhere. The place is split into province, city and district names plus a
 * free-text street address. These are joined with the consignee and mobile number to form the
 * address shown to the user. Fields that have only a setter, such as tel, zipcode and best_time,
 * are stored but never read back from this class.
 */
package com.pelreren.aishangmei.beans;

/** One delivery address of the user, as the address list returns it. */
public class AllAddress {
	/**
	 * The id a chosen address is known by; it is an int here, while the settle screen handles the
	 * id as a String.
	 */
	private int address_id;
	private int user_id;
	private String consignee;
	private String country;
	private String province;
	private String city;
	private String district;
	/**
	 * The street part only; province, city and district are held in their own fields.
	 */
	private String address;
	private String id_card;
	private String id_card_photo;
	private String zipcode;
	private String tel;
	private String mobile;
	private String sign_building;
	private String best_time;
	/**
	 * Named defaultAddress because default is a Java keyword; it is filled through setDefault.
	 */
	private String defaultAddress;
	/**
	 * Two id card photo fields with getters, separate from id_card_photo, which has only a setter.
	 */
	private String id_card_photo1;
	private String id_card_photo2;

	public int getAddress_id() {
		return address_id;
	}

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public void setId_card_photo(String id_card_photo) {
		this.id_card_photo = id_card_photo;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setSign_building(String sign_building) {
		this.sign_building = sign_building;
	}

	public void setBest_time(String best_time) {
		this.best_time = best_time;
	}

	public void setDefault(String defaultAddress) {
		this.defaultAddress = defaultAddress;
	}

	public String getId_card_photo1() {
		return id_card_photo1;
	}

	public void setId_card_photo1(String id_card_photo1) {
		this.id_card_photo1 = id_card_photo1;
	}

	public String getId_card_photo2() {
		return id_card_photo2;
	}

	public void setId_card_photo2(String id_card_photo2) {
		this.id_card_photo2 = id_card_photo2;
	}
}
