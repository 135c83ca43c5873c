/*
 * Stand-in for xUtils 2's BitmapUtils (xUtils is not served by any registry): the members this app
 * calls. Loading an image into a view is handed on to AQuery, with the configured loading and
 * failure images.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.androidquery.AQuery;

public class BitmapUtils {
	private final AQuery aQuery;
	private int loadingImage;
	private int loadFailedImage;
	private int maxWidth;

	public BitmapUtils(Context context) {
		aQuery = new AQuery(context);
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(int width, int height) {
		maxWidth = width;
		return this;
	}

	public void display(ImageView view, String uri) {
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		aQuery.id(view).image(uri, true, true, maxWidth, loadFailedImage);
	}
}
