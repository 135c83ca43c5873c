/*
 * Downloads an image over HTTP into memory and decodes it, either at full size or subsampled
 * toward a requested size. Both paths share download, and any failure gives null rather than an
 * exception.
 */
package com.pelreren.aishangmei.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFromUrl {

	public static Bitmap downloadBitmap(String url) {
		byte[] data = download(url);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Decodes the image scaled down by a power of two to about width x high. */
	public static Bitmap downloadZoomBitmap(String url, int width, int high) {
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// Doubles the sample while halving once more still leaves both sides at or above the
		// target. For example, 1600x1200 toward 400x300 goes 1, 2, 4 and decodes at 400x300; a
		// width or high of 0 or less keeps 1.
		while (width > 0 && high > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= high) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Only status 200 counts. Any other code, a timeout or a bad URL ends in null through
			// the catch.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
