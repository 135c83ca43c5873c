/*
 * Stand-in for ShareSDK, a third-party sign-in service that is not rebuilt here. It offers the
 * platforms "QQ" and "SinaWeibo"; a platform's authorisation answers with the account that
 * setAccount gave it (a test gives one), and is cancelled when it has none.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static Context context;
	private static final Map<String, String[]> ACCOUNTS = new HashMap<String, String[]>();

	public static void initSDK(Context ctx) {
		context = ctx;
	}

	public static Platform[] getPlatformList() {
		return new Platform[] { new Platform(context, "QQ"), new Platform(context, "SinaWeibo") };
	}

	/** Gives the account (user id and name) that the named platform answers with; null takes it away. */
	public static void setAccount(String platformName, String userId, String userName) {
		if (userId == null) {
			ACCOUNTS.remove(platformName);
		} else {
			ACCOUNTS.put(platformName, new String[] { userId, userName });
		}
	}

	static String[] getAccount(String platformName) {
		return ACCOUNTS.get(platformName);
	}
}
