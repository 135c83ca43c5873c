package com.pelreren.aishangmei.beans;

/** The status code of a server reply (1 = success). */
public class Status {
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
