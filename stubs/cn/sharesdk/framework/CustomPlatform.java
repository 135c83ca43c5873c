/* Stand-in for ShareSDK's CustomPlatform (sign-in service, not rebuilt): a type the app skips. */
package cn.sharesdk.framework;

import android.content.Context;

public class CustomPlatform extends Platform {
	public CustomPlatform(Context context, String name) {
		super(context, name);
	}
}
