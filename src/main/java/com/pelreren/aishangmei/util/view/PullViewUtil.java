package com.pelreren.aishangmei.util.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for the pull-to-refresh header and footer views.
 */
public class PullViewUtil {

	/**
	 * Measures a view that is not laid out yet, so that getMeasuredWidth and getMeasuredHeight
	 * give its natural size: the width its layout params ask for (wrap content without a
	 * parent), and its full height unless the params fix one.
	 */
	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
