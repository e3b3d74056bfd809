package com.veldetia.takephoto.imagecrop;

import android.widget.ImageView;

/**
 * A drawable that wants to know the ImageView it is shown in.
 */
public interface ImageViewBinder {

	/**
	 * Receives the view the drawable is set into.
	 */
	void bind(ImageView view);
}
