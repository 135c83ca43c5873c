/*
 * Holds one goods category of the search page. The constructor sets only the id and name, so
 * category_img stays null until its setter is called.
 */
package com.pelreren.aishangmei.beans;

/** A goods category of the search page. */
public class Category {
	private int cat_id;
	private String cat_name;
	private String category_img;

	public Category(int cat_id, String cat_name) {
		super();
		this.cat_id = cat_id;
		this.cat_name = cat_name;
	}

	public int getCat_id() {
		return cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public String getCategory_img() {
		return category_img;
	}

	public void setCategory_img(String category_img) {
		this.category_img = category_img;
	}
}
