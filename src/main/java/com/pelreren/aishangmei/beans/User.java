package com.pelreren.aishangmei.beans;

/**
 * All state is static, so the values are process-wide and shared by every User object, whatever
 * getInstance returns.
 */
public class User {
	private static User sUser;
	private static String platformType;
	private static String platformID;
	private static String platformName;
	private static String id;
	private static UserInfoModel userInfo;
	//用于用户账户登录
	private static String account;
	private static String pwd;
	private static User UserInstance(){
		sUser = new User();
		return sUser;
	}
	public static User getInstance(){
		// Creates the holder lazily on first call.
		return (null != sUser)?sUser:UserInstance();
	}
	/**
	 * @return the platformType
	 */
	public static String getPlatformType() {
		return platformType;
	}
	/**
	 * @param platformType the platformType to set
	 */
	public static void setPlatformType(String platformType) {
		User.platformType = platformType;
	}
	/**
	 * @return the platformID
	 */
	public static String getPlatformID() {
		return platformID;
	}
	/**
	 * @param platformID the platformID to set
	 */
	public static void setPlatformID(String platformID) {
		User.platformID = platformID;
	}
	/**
	 * @return the platformName
	 */
	public static String getPlatformName() {
		return platformName;
	}
	/**
	 * @param platformName the platformName to set
	 */
	public static void setPlatformName(String platformName) {
		User.platformName = platformName;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		// An instance method that reads and writes the static id, so the value is the same through
		// any instance.
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		User.id = id;
	}
	/**
	 * @return the userInfo
	 */
	public static UserInfoModel getUserInfo() {
		return userInfo;
	}
	/**
	 * @param userInfo the userInfo to set
	 */
	public static void setUserInfo(UserInfoModel userInfo) {
		User.userInfo = userInfo;
	}
	/**
	 * @return the account
	 */
	public static String getAccount() {
		return account;
	}
	/**
	 * @param account the account to set
	 */
	public static void setAccount(String account) {
		User.account = account;
	}
	/**
	 * @return the pwd
	 */
	public static String getPwd() {
		return pwd;
	}
	/**
	 * @param pwd the pwd to set
	 */
	public static void setPwd(String pwd) {
		User.pwd = pwd;
	}
	
	
}
