package com.pelreren.aishangmei.tools;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small static helpers: unit conversion, account format checks, the sign-in platform filter and
 * the current time as text.
 */
public class Tool {

	/** Pattern for getCurrentDate: hours, minutes and seconds. */
	public static final String dateFormatHMS = "HH:mm:ss";

	/**
	 * Sign-in platforms that can only share, so no user info can be read from them. The login
	 * screens leave these out.
	 */
	private static final String[] SHARE_ONLY_PLATFORMS = { "Email", "ShortMessage",
			"WechatMoments", "WechatFavorite", "Bluetooth", "Pinterest", "Pocket",
			"Instapaper", "YouDao", "Line", "WhatsApp" };

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public static int dp2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** True unless the named platform is share-only. */
	public static boolean canGetUserInfo(Context context, String platformName) {
		for (String name : SHARE_ONLY_PLATFORMS) {
			if (name.equals(platformName)) {
				return false;
			}
		}
		return true;
	}

	/** The current time formatted with the given pattern, e.g. dateFormatHMS. */
	public static String getCurrentDate(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(new Date());
	}
}
