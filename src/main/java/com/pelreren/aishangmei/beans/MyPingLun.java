/*
 * Holds one user comment: its text, time, author id, name and photo, agree count and score. Values
 * come in through setters and are stored as given, with no checks.
 */
package com.pelreren.aishangmei.beans;

/** One user comment on an overseas goods. */
public class MyPingLun {
	private String content;
	/**
	 * add_time is a String here, while MyWaitPay keeps its add_time as an int.
	 */
	private String add_time;
	private int user_id;
	private int agree;
	private int score;
	private String user_name;
	private String user_photo;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setAgree(int agree) {
		this.agree = agree;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}
}
