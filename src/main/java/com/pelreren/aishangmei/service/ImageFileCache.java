package com.pelreren.aishangmei.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmaps by URL in files under the app's cache folder, named by the URL's hash. */
public class ImageFileCache {
	private final File mDir;

	public ImageFileCache(Context context) {
		mDir = new File(context.getCacheDir(), "images");
		mDir.mkdirs();
	}

	private File fileOf(String url) {
		return new File(mDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	public Bitmap getBitmap(String url) {
		File file = fileOf(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void saveBitmap(String url, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileOf(url));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// a bitmap that can't be kept is simply downloaded again
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
