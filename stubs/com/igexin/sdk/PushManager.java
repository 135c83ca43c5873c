/* Stand-in for Getui's PushManager (a push service, not rebuilt): it only records that it was initialised. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private Context context;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		this.context = context;
	}

	public boolean isInitialized() {
		return context != null;
	}
}
