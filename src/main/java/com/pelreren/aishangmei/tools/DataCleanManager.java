package com.pelreren.aishangmei.tools;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache: its internal and external cache dirs and any other folders the caller
 * names. Databases, settings (the saved login) and files are left alone.
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context, String... filepath) {
		cleanInternalCache(context);
		cleanExternalCache(context);
		if (filepath == null) {
			return;
		}
		for (String path : filepath) {
			if (path != null) {
				deleteFilesByDirectory(new File(path));
			}
		}
	}

	/** Empties the internal cache dir (/data/data/<package>/cache). */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** Empties the external cache dir, when there is one. */
	public static void cleanExternalCache(Context context) {
		deleteFilesByDirectory(context.getExternalCacheDir());
	}

	/** Deletes everything inside directory, keeping the directory itself. */
	private static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] items = directory.listFiles();
		if (items == null) {
			return;
		}
		for (File item : items) {
			if (item.isDirectory()) {
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
