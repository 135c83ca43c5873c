package com.pelreren.aishangmei.beans;

import java.io.Serializable;

/** A brand a coupon applies to. */
public class MyBrand implements Serializable {
	private String brand_name;

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
}
