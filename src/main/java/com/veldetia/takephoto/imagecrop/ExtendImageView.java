/*
 * An ImageView that sends each image it is given through an optional DrawableTransformer and keeps
 * the untransformed source, so that a later transformer can be applied again from the original. A
 * second overlay drawable, handled by OverlayHelper, is drawn on top and updated on layout, size
 * and state changes. The updatingImage flag wraps image, overlay and background changes so that
 * requestLayout can be skipped when the last measure pass was exact in both dimensions. The
 * animated setters play an out animation, swap the content when it ends, then play an in
 * animation.
 */
package com.veldetia.takephoto.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import com.jalroVia.logging.LogUtil;
import com.veldetia.takephoto.annotation.ApiLevel;

@ApiLevel(minVersion = 4)
public class ExtendImageView extends ImageView {
	/**
	 * The image as the caller passed it, before any transform, so that setDrawableTransformer can
	 * apply a new transformer to the original instead of stacking transforms.
	 */
	private Drawable sourceDrawable;
	/**
	 * The overlay as the caller passed it, before any transform; setTransformBypass and
	 * setDrawableTransformer use it to rebuild the shown overlay.
	 */
	private Drawable rawOverlayDrawable;
	/**
	 * Field initializers run only after the super constructor returns, so overlay is still null
	 * during ImageView construction; that is why the callbacks below check it for null.
	 */
	private OverlayHelper overlay = new OverlayHelper(this, null);
	private ScaleType scaleType;
	private boolean exactSize = false;
	/**
	 * True while a content change is in progress; requestLayout reads it to decide whether a
	 * layout pass can be skipped.
	 */
	private boolean updatingImage = false;
	private boolean defaultSizeEnabled = false;
	private boolean adjustViewBounds = false;
	private boolean transformBypass = false;
	private DrawableTransformer drawableTransformer;

	/**
	 * One Rect per thread, reused by hasAnyPadding so that each background change does not
	 * allocate a new one; getPadding overwrites its contents each time.
	 */
	private static final ThreadLocal<Rect> rectCache = new ThreadLocal<Rect>() {
		@Override
		protected Rect initialValue() {
			return createRect();
		}

		protected Rect createRect() {
			return new Rect();
		}
	};

	@ApiLevel(minVersion = 4)
	public ExtendImageView(Context context) {
		super(context);
	}

	@ApiLevel(minVersion = 4)
	public ExtendImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@ApiLevel(minVersion = 4)
	public ExtendImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	@ApiLevel(minVersion = 4)
	public void setImageBitmap(Bitmap bm) {
		applyBitmap(bm);
	}

	private void applyBitmap(Bitmap bm) {

		setImageDrawable(new BitmapDrawable(getResources(), bm));

	}

	@Override
	@ApiLevel(minVersion = 4)
	public void setImageDrawable(Drawable drawable) {
		applyDrawable(drawable);
	}

	/**
	 * The transformer is applied first, and if the result implements ImageViewBinder it is bound
	 * to this view before ImageView receives it. The flag is cleared at the end, so a nested call
	 * resets it early.
	 */
	private void applyDrawable(Drawable drawable) {
		updatingImage = true;
		sourceDrawable = drawable;
		DrawableTransformer transformer = drawableTransformer;
		if (drawable != null && transformer != null) {
			drawable = transformer.transform(drawable);
		}
		if (drawable != null) {
			if (drawable instanceof ImageViewBinder) {
				((ImageViewBinder) drawable).bind(this);
			}
		}
		super.setImageDrawable(drawable);
		updatingImage = false;
	}

	@Override
	@ApiLevel(minVersion = 4)
	public void setImageResource(int resid) {
		applyResource(resid);
	}

	private void applyResource(int resId) {
		try {
			// Every resource image goes through setImageDrawable and therefore through the
			// transformer.
			setImageDrawable(getResources().getDrawable(resId));
		}catch (Exception e) {
			// A failed lookup is only logged, and the current image stays in place.
			LogUtil.debugTagged("ImageView", "Unable to find resource: " + resId);	
		}

	}

	@Override
	@ApiLevel(minVersion = 4)
	public void setImageURI(Uri uri) {
		applyUri(uri);
	}

	private void applyUri(Uri uri) {
		updatingImage = true;
		super.setImageURI(uri);
		// The drawable loaded from the URI becomes the source and goes through the transformer.
		setImageDrawable(getDrawable());
		updatingImage = false;
	}

	@ApiLevel(minVersion = 4)
	public void setImageBitmapAnimated(final Bitmap bm, final Animation inAnimation, Animation outAnimation) {
		if (outAnimation != null) {
			runWithAnimation(outAnimation, new Runnable() {
				@Override
				public void run() {
					applyBitmap(bm);
					if (inAnimation != null) {
						runWithAnimation(inAnimation, null);
					}
				}
			});
		} else {
			applyBitmap(bm);
			if (inAnimation != null) {
				runWithAnimation(inAnimation, null);
			}
		}
	}

	@ApiLevel(minVersion = 4)
	public void setImageDrawableAnimated(final Drawable d, final Animation inAnimation, Animation outAnimation) {
		if (outAnimation != null) {
			runWithAnimation(outAnimation, new Runnable() {
				@Override
				public void run() {
					applyDrawable(d);
					if (inAnimation != null) {
						runWithAnimation(inAnimation, null);
					}
				}
			});
		} else {
			applyDrawable(d);
			if (inAnimation != null) {
				runWithAnimation(inAnimation, null);
			}
		}
	}

	@ApiLevel(minVersion = 4)
	public void setImageResourceAnimated(final int resId, final Animation inAnimation, Animation outAnimation) {
		if (outAnimation != null) {
			runWithAnimation(outAnimation, new Runnable() {
				@Override
				public void run() {
					applyResource(resId);
					if (inAnimation != null) {
						runWithAnimation(inAnimation, null);
					}
				}
			});
		} else {
			applyResource(resId);
			if (inAnimation != null) {
				runWithAnimation(inAnimation, null);
			}
		}
	}

	@ApiLevel(minVersion = 4)
	public void setImageUriAnimated(final Uri uri, final Animation inAnimation, Animation outAnimation) {
		if (outAnimation != null) {
			runWithAnimation(outAnimation, new Runnable() {
				@Override
				public void run() {
					applyUri(uri);
					if (inAnimation != null) {
						runWithAnimation(inAnimation, null);
					}
				}
			});
		} else {
			applyUri(uri);
			if (inAnimation != null) {
				runWithAnimation(inAnimation, null);
			}
		}
	}

	@Override
	@ApiLevel(minVersion = 4)
	public void setBackgroundDrawable(Drawable background) {
		// The layout pass can be skipped only when neither the old nor the new background reports
		// padding, because padding changes the space left for the image.
		updatingImage = !hasAnyPadding(getBackground(), background);
		super.setBackgroundDrawable(background);
		updatingImage = false;
	}

	@Override
	@ApiLevel(minVersion = 4)
	public void setBackgroundResource(int resid) {
		updatingImage = true;
		super.setBackgroundResource(resid);
		updatingImage = false;
	}

	@Override
	@ApiLevel(minVersion = 4)
	public void setBackgroundColor(int color) {
		updatingImage = true;
		super.setBackgroundColor(color);
		updatingImage = false;
	}

	/**
	 * Stops at the first drawable that reports padding. For example, with an old background that
	 * has padding and a new one with none, the result is true and layout still runs.
	 */
	private boolean hasAnyPadding(Drawable bg1, Drawable bg2) {
		boolean hasPadding = false;
		Rect padding = rectCache.get();
		if (bg1 != null && bg1.getPadding(padding)) {
			hasPadding = true;
		}
		if (!hasPadding && bg2 != null && bg2.getPadding(padding)) {
			hasPadding = true;
		}
		return hasPadding;
	}

	// With an exact size, image and background changes cannot change the layout, so skip the pass
	@Override
	public void requestLayout() {
		if (!updatingImage || !exactSize) {
			super.requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		exactSize = isExactSize(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getDefaultSize takes the spec's size under AT_MOST or EXACTLY and the measured size
		// under UNSPECIFIED. For example, a measured width of 120 under AT_MOST 300 becomes 300.
		// This is skipped with adjustViewBounds so that aspect-ratio sizing is kept.
		if (defaultSizeEnabled && !adjustViewBounds) {
			setMeasuredDimension(
					getDefaultSize(getMeasuredWidth(), widthMeasureSpec),
					getDefaultSize(getMeasuredHeight(), heightMeasureSpec)
					);
		}
	}

	private boolean isExactSize(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		return (
				widthMode == MeasureSpec.EXACTLY &&
				heightMode == MeasureSpec.EXACTLY
				);
	}

	/**
	 * A resid of 0 clears the overlay.
	 */
	@ApiLevel(minVersion = 4)
	public void setOverlayResource(int resid) {
		updatingImage = true;
		Drawable d = resid != 0 ? getResources().getDrawable(resid) : null;
		setOverlayDrawable(d);
		updatingImage = false;
	}

	/**
	 * Rebuilds only the overlay from its raw drawable, so the change takes effect at once; the
	 * main image is not touched.
	 */
	public void setTransformBypass(boolean transformBypass) {
		if (this.transformBypass != transformBypass) {
			this.transformBypass = transformBypass;
			setOverlayDrawable(rawOverlayDrawable);
		}
	}

	@ApiLevel(minVersion = 4)
	public void setOverlayDrawable(Drawable d) {
		updatingImage = true;
		rawOverlayDrawable = d;
		DrawableTransformer transformer = drawableTransformer;
		// The overlay is transformed unless bypass is on; a null drawable skips the transformer
		// and clears the overlay.
		if (transformBypass == false && transformer != null && d != null) {
			d = transformer.transform(d);
		}
		overlay.setDrawable(d);
		updatingImage = false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (overlay != null) {
			overlay.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (overlay != null) {
			overlay.update();	
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (overlay != null) {
			overlay.updateState();	
		}
	}

	/**
	 * Returning true for the overlay makes View accept its invalidation and scheduling callbacks,
	 * so a changing overlay redraws.
	 */
	@Override
	protected boolean verifyDrawable(Drawable drawable) {
		Drawable overlayDrawable = overlay == null ? null : overlay.getDrawable();
		return overlayDrawable == drawable || super.verifyDrawable(drawable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (overlay != null) {
			overlay.draw(canvas);    
		}
	}

	@Override
	@ApiLevel(minVersion = 4)
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		super.setAdjustViewBounds(adjustViewBounds);
		// The value is mirrored locally because onMeasure needs it to decide whether to apply
		// default sizing.
		this.adjustViewBounds = adjustViewBounds;
	}

	@ApiLevel(minVersion = 4)
	public void setDrawableTransformer(DrawableTransformer drawableTransformer) {
		// Comparison is by identity; setting the same instance again does not re-run the
		// transform.
		if (this.drawableTransformer != drawableTransformer) {
			this.drawableTransformer = drawableTransformer;
			applyTransformer(drawableTransformer);
		}
	}

	/**
	 * Rebuilds the overlay first and then the image, each from its raw drawable; whichever of the
	 * two is null is left as it is.
	 */
	private void applyTransformer(DrawableTransformer transformer) {
		if (overlay != null) {
			Drawable d = rawOverlayDrawable;
			if (d != null) {
				setOverlayDrawable(d);
			}
		}

		Drawable drawable = sourceDrawable;  
		if (drawable != null) {
			setImageDrawable(drawable);
		}
	}

	public void setDefaultSizeEnabled(boolean defaultSizeEnabled) {
		if (this.defaultSizeEnabled != defaultSizeEnabled) {
			this.defaultSizeEnabled = defaultSizeEnabled;
			requestLayout();
		}
	}

	/**
	 * A null animation runs onEnd at once. Otherwise any running animation is cleared first, and
	 * onEnd runs from the listener when the animation ends. setAnimationListener replaces any
	 * listener already on that Animation object.
	 */
	private void runWithAnimation(Animation animation, final Runnable onEnd) {
		if (animation == null) {
			if (onEnd != null) {
				onEnd.run();
			}
		} else {
			clearAnimation();  
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (onEnd != null) {
						onEnd.run();
					}
				}
			});
			startAnimation(animation);
		}
	}
}
