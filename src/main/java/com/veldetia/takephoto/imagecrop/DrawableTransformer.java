package com.veldetia.takephoto.imagecrop;

import android.graphics.drawable.Drawable;

/**
 * Turns a drawable into the one an ExtendImageView shows (image and overlay alike).
 */
public interface DrawableTransformer {

	/**
	 * Returns the drawable to show in place of the given one.
	 */
	Drawable transform(Drawable drawable);
}
