/* Stand-in for ShareSDK's Platform (sign-in service, not rebuilt): the members this app calls. */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	private final Context context;
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void removeAccount() {
		db.userId = null;
		db.userName = null;
	}

	/** Authorises and answers through the listener, off the caller's thread as the real SDK does. */
	public void showUser(String account) {
		// Unlike ShareSDK, no authorisation or network request runs and the account argument is
		// ignored: the answer is what setAccount gave this platform.
		final String[] given = ShareSDK.getAccount(name);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (given == null) {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
					return;
				}
				db.userId = given[0];
				db.userName = given[1];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("nickname", given[1]);
				listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}
}
