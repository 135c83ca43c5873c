package com.pelreren.aishangmei.mytestbean;

/** A district of the region list; parent_id is its city. */
public class CityZoneInfo {
	private int region_id;
	private String region_name;
	private int parent_id;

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

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
}
