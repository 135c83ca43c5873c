package com.pelreren.aishangmei.beans;

/** The description (HTML) of an overseas goods. */
public class MyUniqoBean {
	private String s_desc;

	public String getS_desc() {
		return s_desc;
	}

	public void setS_desc(String s_desc) {
		this.s_desc = s_desc;
	}
}
