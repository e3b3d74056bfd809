package com.veldetia.takephoto.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalroVia.config.AppConfig;
import com.veldetia.takephoto.SelectPicPopupWindow;

import java.io.File;

/**
 * Where the picture to crop comes from (camera or gallery, through SelectPicPopupWindow's own
 * starts) and how it is decoded for the crop screen.
 */
public class BitmapLoader {

	/**
	 * Image sources of startImageSource; also the request codes SelectPicPopupWindow's
	 * handleCustomImageResult expects back.
	 */
	public static final int SOURCE_CAMERA = 1;
	public static final int SOURCE_GALLERY = 2;

	/**
	 * Longest side of a decoded picture; larger pictures are decoded with a power-of-two sample.
	 */
	private static final int MAX_SIDE = 2048;

	/**
	 * The file the camera writes to (SelectPicPopupWindow.startCamera passes it as EXTRA_OUTPUT).
	 * Set again on each getInstance, since StorageDirs sets AppConfig's paths when the app starts.
	 */
	public static String captureImagePath = AppConfig.photoTmpFile;

	/**
	 * Set by getInstance; resolveImageUri reads it, so getInstance must run once before that.
	 */
	private static Context appContext;

	private final SelectPicPopupWindow window;

	private BitmapLoader(SelectPicPopupWindow window) {
		this.window = window;
	}

	public static BitmapLoader getInstance(SelectPicPopupWindow window) {
		appContext = window.getApplicationContext();
		captureImagePath = AppConfig.photoTmpFile;
		return new BitmapLoader(window);
	}

	/**
	 * Opens the camera (SOURCE_CAMERA) or the gallery (SOURCE_GALLERY); the answer comes back to
	 * the popup's onActivityResult under the same code.
	 */
	public void startImageSource(int source) {
		// Any other code does nothing.
		if (source == SOURCE_CAMERA) {
			window.startCamera(SOURCE_CAMERA);
		} else if (source == SOURCE_GALLERY) {
			window.startPickPhoto(SOURCE_GALLERY);
		}
	}

	/**
	 * A file Uri of the picture behind a camera or gallery answer, or null when there is none.
	 */
	public static Uri resolveImageUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			String path = SelectPicPopupWindow.getFilePathFromUri(appContext, uri);
			// A missing path or a file that is not there gives null rather than a Uri to nothing.
			if (path == null || !new File(path).exists()) {
				return null;
			}
			return Uri.fromFile(new File(path));
		} catch (Exception e) {
			// Any failure is logged and the caller gets null.
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}

	public static Bitmap decode(String path) {
		return decodeWithConfig(path, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap decodeWithConfig(String path, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass decodes no pixels and only fills outWidth and outHeight. For an unreadable
		// file they are -1, so the sample stays 1 and the second decode returns null.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Integer division: a 5000 x 3000 picture gives 2500 at sample 2, which is still too
		// large, and 1250 at sample 4, so it is decoded at about 1250 x 750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, options);
	}
}
