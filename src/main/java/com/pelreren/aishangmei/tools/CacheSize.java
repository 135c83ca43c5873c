package com.pelreren.aishangmei.tools;

import java.io.File;
import java.util.Locale;

/**
 * Measures a folder (with everything under it) and writes a byte count as text.
 */
public class CacheSize {

	/** Total size in bytes of the files under file; 0 when it does not exist. */
	public long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		File[] fileList = file.listFiles();
		if (fileList != null) {
			for (File child : fileList) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * The size as text in the largest fitting unit, e.g. "12.50 KB" or "3.20 MB". Nothing at all
	 * reads "0 MB", as the settings screen shows after a clean.
	 */
	public String getFormatSize(double size) {
		if (size <= 0) {
			return "0 MB";
		}
		double kiloByte = size / 1024;
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return String.format(Locale.US, "%.2f KB", kiloByte);
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return String.format(Locale.US, "%.2f MB", megaByte);
		}
		return String.format(Locale.US, "%.2f GB", gigaByte);
	}
}
