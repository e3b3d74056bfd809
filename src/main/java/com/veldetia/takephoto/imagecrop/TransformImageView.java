package com.veldetia.takephoto.imagecrop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * An image view whose picture can be moved, zoomed and rotated (the crop screen's picture).
 * The picture is first placed by the ImageMatrixProvider when one is set, else fitted into the
 * view (auto fit) or shown at its own size; zoom is counted from that placement.
 */
public class TransformImageView extends ExtendImageView {

	/**
	 * Places the picture: returns the matrix that maps the canvas (the view) onto the picture.
	 */
	public interface ImageMatrixProvider {
		Matrix computeMatrix(TransformImageView view, int canvasWidth, int canvasHeight,
				int imageWidth, int imageHeight, Matrix matrix);
	}

	private static final float ZOOM_STEP = 1.25f;

	private final Matrix matrix = new Matrix();
	private final RectF bounds = new RectF();
	private ImageMatrixProvider matrixProvider;
	private boolean autoFit = false;
	private boolean placed = false;
	private float minScale = 0.5f;
	private float maxScale = 4f;
	/** zoom relative to the first placement */
	private float scale = 1f;
	/** rotation in degrees, kept so a rotation made before layout is applied at placement */
	private float rotation = 0f;

	public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only the MATRIX scale type makes the view use setImageMatrix.
		setScaleType(ScaleType.MATRIX);
	}

	public TransformImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
		// Forces a new placement on the next layout, which also resets zoom.
		placed = false;
		requestLayout();
	}

	public void setMatrixProvider(ImageMatrixProvider matrixProvider) {
		this.matrixProvider = matrixProvider;
		placed = false;
		requestLayout();
	}

	/**
	 * Zoom limits, relative to the first placement of the picture.
	 */
	public void setScaleRange(float minScale, float maxScale) {
		this.minScale = minScale;
		this.maxScale = maxScale;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		rotation = 0f;
		// Before the first layout the size is 0 and placeImage returns; onLayout places the
		// picture later.
		placed = false;
		placeImage();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A size change places the picture again, which drops the user's moves and zoom.
		if (changed) {
			placed = false;
		}
		placeImage();
	}

	private void placeImage() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		// Once placed, a layout without a size change keeps the user's moves.
		if (placed || d == null || w == 0 || h == 0) {
			return;
		}
		int iw = d.getIntrinsicWidth();
		int ih = d.getIntrinsicHeight();
		matrix.reset();
		if (matrixProvider != null) {
			// The provider maps the view onto the picture; the inverse maps the picture onto the
			// view, which is the matrix the view needs.
			Matrix canvasToImage = matrixProvider.computeMatrix(this, w, h, iw, ih, new Matrix());
			canvasToImage.invert(matrix);
			matrix.postRotate(rotation, w / 2f, h / 2f);
		} else {
			// The picture is rotated about its own centre before fitting, so the rotated bounds
			// are fitted. Example: 4000 x 3000 turned 90 degrees gives 3000 x 4000, and a 1080 x
			// 1440 view gives s = 0.36.
			matrix.postRotate(rotation, iw / 2f, ih / 2f);
			if (autoFit) {
				bounds.set(0, 0, iw, ih);
				matrix.mapRect(bounds);
				float s = Math.min(w / bounds.width(), h / bounds.height());
				matrix.postScale(s, s);
			}
			bounds.set(0, 0, iw, ih);
			matrix.mapRect(bounds);
			matrix.postTranslate(w / 2f - bounds.centerX(), h / 2f - bounds.centerY());
		}
		// Zoom limits are counted from this placement.
		scale = 1f;
		placed = true;
		setImageMatrix(matrix);
	}

	/**
	 * Rotates the picture about the view's centre.
	 */
	public void rotate(float degrees) {
		// Java's % keeps the sign, so rotation stays between -360 and 360; for example -90 stays
		// -90.
		rotation = (rotation + degrees) % 360;
		// Before placement the angle is only stored, and placeImage applies it.
		if (placed) {
			matrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
			setImageMatrix(matrix);
		}
	}

	public void zoomIn() {
		zoom(ZOOM_STEP, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomOut() {
		zoom(1 / ZOOM_STEP, getWidth() / 2f, getHeight() / 2f);
	}

	/**
	 * Zooms by factor about (px, py), within the scale range.
	 */
	public void zoom(float factor, float px, float py) {
		// Example: at scale 3.5, a factor of 1.25 would give 4.375, which is clamped to 4, so the
		// matrix scales by about 1.143.
		float target = Math.max(minScale, Math.min(maxScale, scale * factor));
		// At a limit f is 1 and the picture does not change.
		float f = target / scale;
		scale = target;
		matrix.postScale(f, f, px, py);
		setImageMatrix(matrix);
	}

	public void translate(float dx, float dy) {
		// Moves are not limited here; CropGestureHelper sets the picture back when the fingers
		// leave.
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/**
	 * Where the picture is drawn, in view coordinates.
	 */
	public RectF getImageBounds() {
		// An empty rectangle at 0,0 when there is no drawable.
		RectF r = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(r);
		}
		return r;
	}
}
