/*
 * Keeps decoded bitmaps in an LRU map keyed by URL, evicting the least recently used ones once
 * their byte total passes the limit.
 */
package com.pelreren.aishangmei.service;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/** Bitmaps by URL in memory, up to an eighth of the app's memory class. */
public class ImageMemoryCache {
	private final LruCache<String, Bitmap> mCache;

	public ImageMemoryCache(Context context) {
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Capacity is in bytes, taken from the memory class in MB with a floor of 16. A class of
		// 64 gives 8 MB; a class of 8 gives 2 MB.
		mCache = new LruCache<String, Bitmap>(Math.max(memClass, 16) * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap getBitmap(String url) {
		return url == null ? null : mCache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			mCache.put(url, bitmap);
		}
	}
}
