/*
 * Holds one ad entry with its name, link, image code and time span. It is the base of ADclass and
 * BaoKuan, which reuse these fields. start_time has a setter only, while end_time can be read
 * back.
 */
package com.pelreren.aishangmei.beans;

/** One ad of the overseas-goods pages: its name, link target and image url. */
public class MyAdv {
	private String ad_name;
	private String ad_link;
	/**
	 * The value that the ADclass constructor receives as its ad_code argument.
	 */
	private String ad_code;
	private String start_time;
	private String end_time;

	public String getAd_name() {
		return ad_name;
	}

	public void setAd_name(String ad_name) {
		this.ad_name = ad_name;
	}

	public String getAd_link() {
		return ad_link;
	}

	public void setAd_link(String ad_link) {
		this.ad_link = ad_link;
	}

	public String getAd_code() {
		return ad_code;
	}

	public void setAd_code(String ad_code) {
		this.ad_code = ad_code;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}
