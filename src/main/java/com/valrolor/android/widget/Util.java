package com.valrolor.android.widget;

import android.content.Context;

/**
 * Unit conversion for the widgets.
 */
public class Util {

	/** dp to pixels at the screen's density, rounded. */
	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
