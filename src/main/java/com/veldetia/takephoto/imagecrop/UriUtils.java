package com.veldetia.takephoto.imagecrop;

import android.content.Context;
import android.net.Uri;

import com.veldetia.takephoto.SelectPicPopupWindow;

/**
 * Uri helpers of the crop screen.
 */
public class UriUtils {

	/**
	 * The file path behind a file or content Uri (see SelectPicPopupWindow.getFilePathFromUri).
	 */
	public static String getPath(Context context, Uri uri) {
		// Only forwards the call, so null and failure handling are those of getFilePathFromUri.
		return SelectPicPopupWindow.getFilePathFromUri(context, uri);
	}
}
