package com.pelreren.aishangmei.customviews;

import android.content.Context;
import android.util.AttributeSet;

/** The same list as MyListView, under the name the order screens use. */
public class NoScrollListView extends MyListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
