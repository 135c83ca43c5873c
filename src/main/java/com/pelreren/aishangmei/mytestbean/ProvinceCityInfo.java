/*
 * Holds one region as an id and a name, with plain getters and setters that store values
 * unchecked; an unset instance reads 0 and null.
 */
package com.pelreren.aishangmei.mytestbean;

/** A province of the region list. */
public class ProvinceCityInfo {
	private int region_id;
	private String region_name;

	public int getRegion_id() {
		return region_id;
	}

	public void setRegion_id(int region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
}
