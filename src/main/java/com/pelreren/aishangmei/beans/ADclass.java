package com.pelreren.aishangmei.beans;

import android.graphics.Bitmap;

/** One banner ad of a carousel: an ad (name, link target, image url, running time) with its picture. */
public class ADclass extends MyAdv {
	private Bitmap mBitmap;

	public ADclass() {
		super();
	}

	public ADclass(String ad_name, String ad_link, String ad_code,
			String end_time) {
		super();
		setAd_name(ad_name);
		setAd_link(ad_link);
		setAd_code(ad_code);
		setEnd_time(end_time);
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
}
