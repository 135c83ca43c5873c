package com.pelreren.aishangmei.utils;

/**
 * One brand or category in the search lists: its id, name, picture and the letter it is sorted
 * and grouped under.
 */
public class SortModel {

	private int area_id;
	private String name;
	private String imgUri;
	private String sortLetters;

	public int getArea_id() {
		return area_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUri() {
		return imgUri;
	}

	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
