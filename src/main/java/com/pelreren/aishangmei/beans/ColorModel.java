/*
 * Holds one colour choice of a goods: its id and its display name, both Strings.
 */
package com.pelreren.aishangmei.beans;

/** One colour choice of a goods. */
public class ColorModel {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
