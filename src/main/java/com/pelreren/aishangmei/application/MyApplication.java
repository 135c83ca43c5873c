/*
 * Process-wide application object that builds shared helpers once at startup and keeps session
 * state for the rest of the app. onCreate sets up the HTTP manager, the xUtils HTTP and bitmap
 * helpers and AQuery. It then restores a saved login from the private "user" preferences and
 * registers with the WeChat SDK. Login data lives in two places: the user instance held here and
 * static members of User, which saveLoginParams, initLoginParams and clearLoginParams read and
 * write together. The city list is static, so every caller shares it, and it stays null until
 * setList is called.
 */
package com.pelreren.aishangmei.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.mytestbean.CityInfo;
import com.pelreren.aishangmei.service.LoginService;
import com.pelreren.aishangmei.service.NetworkHttp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class MyApplication extends Application {
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	private AQuery aQuery;
	private static List<CityInfo> list;
	/**
	 * Set to the launch time in milliseconds by onCreate; setMiTime can replace it later.
	 */
	private long miTime;
	/**
	 * Starts false and is not changed by initLoginParams, even when a saved login is restored;
	 * only setLogin and clearLoginParams change it.
	 */
	private boolean isLogin = false;
	/**
	 * Non-null after onCreate, because initLoginParams always creates a User; it becomes null
	 * again after clearLoginParams.
	 */
	private User user = null;
	private int buyNum = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		NetworkHttp.initHttpManger(this);
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(this);
		aQuery = new AQuery(this);
		// Runs after the helpers above exist and may start LoginService when an id was saved
		// earlier.
		initLoginParams();
		miTime = System.currentTimeMillis();
		// Creates the WeChat API object with the application context rather than an activity, then
		// registers the app id with it.
		IWXAPI api = WXAPIFactory.createWXAPI(this.getApplicationContext(),"WECHAT_APP_ID");
		api.registerApp("WECHAT_APP_ID");
	}

	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}

	public void setBitmapUtils(BitmapUtils bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}

	public HttpUtils getHttpUtils() {
		return httpUtils;
	}

	public void setHttpUtils(HttpUtils httpUtils) {
		this.httpUtils = httpUtils;
	}

	public long getMiTime() {
		return miTime;
	}

	public void setMiTime(long miTime) {
		this.miTime = miTime;
	}

	public AQuery getaQuery() {
		return aQuery;
	}

	public static List<CityInfo> getList() {
		return list;

	}

	public static void setList(List<CityInfo> list) {
		MyApplication.list = list;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public void saveLoginParams() {
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Nothing is written when user is null, for example after clearLoginParams. The id comes
		// from the user instance, while the account, password and platform fields come from User's
		// static members.
		if (user != null) {
			Editor editor = sp.edit();
			editor.putString("user_id", user.getId());
			editor.putString("username", User.getAccount());
			editor.putString("password", User.getPwd());
			editor.putString("platformID", User.getPlatformID());
			editor.putString("platformType", User.getPlatformType());
			editor.putString("platformName", User.getPlatformName());
			Log.i("==save_user===", "======");
			// commit writes synchronously and overwrites any values already saved under the same
			// keys.
			editor.commit();
		}

	}

	/**
	 * Always replaces user with a fresh User. A missing user_id means there is no saved login, so
	 * the static fields keep their current values and no service starts.
	 */
	public void initLoginParams() {
		user = new User();
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String user_id = sp.getString("user_id", null);
		String username = sp.getString("username", null);
		String password = sp.getString("password", null);
		String platformID = sp.getString("platformID", null);
		String platformType = sp.getString("platformType", null);
		String platformName = sp.getString("platformName", null);
		if (user_id != null) {
			user.setId(user_id);
			User.setPwd(password);
			User.setAccount(username);
			User.setPlatformID(platformID);
			User.setPlatformName(platformName);
			User.setPlatformType(platformType);
			// Hands the saved credentials to LoginService; either extra may be null if it was
			// never stored.
			startService(new Intent(this, LoginService.class).putExtra("username", username)
					.putExtra("password", password));
		}
	}

	public void clearLoginParams() {
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Removes every key in the "user" file, not only the six that saveLoginParams writes.
		editor.clear();
		editor.commit();
		buyNum = 0;
		isLogin = false;
		user = null;
		User.setAccount(null);
		User.setPwd(null);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops AQuery's cached bitmaps to free memory when the system reports low memory.
		BitmapAjaxCallback.clearCache();
	}
}
