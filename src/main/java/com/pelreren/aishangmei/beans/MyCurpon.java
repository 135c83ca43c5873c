/*
 * Serializable holder for a list of AllCurpon entries; the list stays null until setAllCurponList
 * is called.
 */
package com.pelreren.aishangmei.beans;

import java.io.Serializable;
import java.util.List;

public class MyCurpon implements Serializable {
	private static final long serialVersionUID = -5358730922590927900L;
	private List<AllCurpon> allCurponList;

	public List<AllCurpon> getAllCurponList() {
		return allCurponList;
	}

	public void setAllCurponList(List<AllCurpon> allCurponList) {
		this.allCurponList = allCurponList;
	}	
}
