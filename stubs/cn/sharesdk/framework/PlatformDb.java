/* Stand-in for ShareSDK's PlatformDb (sign-in service, not rebuilt): the authorised account. */
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;
	String userName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
