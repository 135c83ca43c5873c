/*
 * Serializable wrapper around a list of MyData items; getDataList returns null until setDataList
 * has stored a list.
 */
package com.pelreren.aishangmei.beans;

import java.io.Serializable;
import java.util.List;

public class MyFastJSON implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<MyData> dataList;

	public List<MyData> getDataList() {
		return dataList;
	}

	public void setDataList(List<MyData> dataList) {
		this.dataList = dataList;
	}
	
}
