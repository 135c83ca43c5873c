/*
 * Serializable wrapper that holds a single MyGlobalData; the reference is null until
 * setMyGlobalData is called.
 */
package com.pelreren.aishangmei.beans;

import java.io.Serializable;

public class MyGlobalAll implements Serializable {
	private static final long serialVersionUID = 1L;
	private MyGlobalData myGlobalData;

	public MyGlobalData getMyGlobalData() {
		return myGlobalData;
	}

	public void setMyGlobalData(MyGlobalData myGlobalData) {
		this.myGlobalData = myGlobalData;
	}

}
