/*
 * Carries the profile fields of one user-info reply. Each of the six fields has a getter and a
 * setter, and no value is checked.
 */
package com.pelreren.aishangmei.mytestbean;

/** The profile of the logged-in user as the user-info request returns it. */
public class MyUser {
	private String user_name;
	/**
	 * The balance is a double, so sums such as 0.1 + 0.2 can carry binary rounding.
	 */
	private double user_money;
	private String user_photo;
	private String email;
	/**
	 * birthday and mobile are kept as plain text; no format is enforced.
	 */
	private String birthday;
	private String mobile;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public double getUser_money() {
		return user_money;
	}

	public void setUser_money(double user_money) {
		this.user_money = user_money;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
