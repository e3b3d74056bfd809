package com.veldetia.takephoto.cache;

import android.content.Context;

import java.io.File;

/**
 * Files of the take-photo module (cropped pictures) in the app's cache folder.
 */
public class CacheManager {

	private static final String FOLDER = "takephoto";
	private static CacheManager instance;

	private final File folder;

	private CacheManager(Context context) {
		folder = new File(context.getCacheDir(), FOLDER);
	}

	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the single instance from holding on to an activity.
			instance = new CacheManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The cache file of that name. With createFolder the folder is made when missing; null when
	 * the folder is not there.
	 */
	public File getCacheFile(String name, boolean createFolder) {
		if (createFolder && !folder.exists()) {
			// The result of mkdirs is not checked; the isDirectory test below catches a failure
			// and a plain file of that name.
			folder.mkdirs();
		}
		if (!folder.isDirectory()) {
			return null;
		}
		// The file itself is not created here.
		return new File(folder, name);
	}
}
