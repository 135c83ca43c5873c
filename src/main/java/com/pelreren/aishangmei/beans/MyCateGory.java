package com.pelreren.aishangmei.beans;

import java.io.Serializable;

/** A goods category a coupon applies to. */
public class MyCateGory implements Serializable {
	private String cat_name;

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
}
