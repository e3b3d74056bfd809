package com.veldetia.takephoto.imagecrop;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A drawable drawn over the whole view, following the view's size and drawable state
 * (e.g. a mask that darkens a pressed button).
 */
public class OverlayHelper {

	private final View view;
	private Drawable drawable;

	public OverlayHelper(View view, Drawable drawable) {
		this.view = view;
		setDrawable(drawable);
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable d) {
		if (drawable != null) {
			// The old drawable can no longer invalidate this view.
			drawable.setCallback(null);
		}
		drawable = d;
		if (d != null) {
			d.setCallback(view);
		}
		update();
		updateState();
		view.invalidate();
	}

	/**
	 * Stretches the drawable over the view's current bounds.
	 */
	public void update() {
		if (drawable != null) {
			// Uses the size at call time, which is 0 x 0 before layout, so call this again after
			// the view's size changes.
			drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
		}
	}

	/**
	 * Hands the view's drawable state (pressed, focused...) to a stateful drawable.
	 */
	public void updateState() {
		if (drawable != null && drawable.isStateful()) {
			drawable.setState(view.getDrawableState());
			// Redraws, since a new state may change what is drawn.
			view.invalidate();
		}
	}

	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}
}
