package com.veldetia.takephoto.imagecrop;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Drag and pinch on the crop screen's picture. When the fingers leave, the picture is moved
 * back so that it covers the clip rectangle (or is centred on it where it is smaller).
 */
public class CropGestureHelper {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int PINCH = 2;

	/** pointers used: 1 = drag only, 2 = drag and pinch */
	private final int maxPointers;
	private final float minPinchSpan;
	private final Rect clipRect = new Rect();
	private int mode = NONE;
	private float lastX;
	private float lastY;
	private float lastSpan;

	public CropGestureHelper(Context context, int maxPointers) {
		this.maxPointers = maxPointers;
		// The touch slop is the smallest span a pinch may have, so nearly touching fingers never
		// start one and span / lastSpan never divides by a tiny value.
		this.minPinchSpan = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setClipRect(Rect rect) {
		clipRect.set(rect);
	}

	public boolean handleTouch(TransformImageView view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (maxPointers >= 2 && event.getPointerCount() >= 2) {
				lastSpan = span(event);
				// With a smaller span the mode stays as it was.
				if (lastSpan > minPinchSpan) {
					mode = PINCH;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Moves are deltas from the last event, so the last point is updated after each
				// move.
				view.translate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			} else if (mode == PINCH && event.getPointerCount() >= 2) {
				float span = span(event);
				if (span > minPinchSpan) {
					// The factor is relative to the last event's span: going from 160 to 200 zooms
					// by 1.25 about the midpoint of the two fingers.
					view.zoom(span / lastSpan, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
					lastSpan = span;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			// Any pointer going up, even during a pinch, switches back to a drag from the finger
			// that stays.
			mode = DRAG;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			// The picture is set back over the clip rectangle only when the gesture ends, not
			// while it moves.
			coverClipRect(view);
			break;
		}
		// Every event is consumed.
		return true;
	}

	private static float span(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private void coverClipRect(TransformImageView view) {
		// With no clip rectangle set, the picture is left where it is.
		if (clipRect.isEmpty()) {
			return;
		}
		RectF b = view.getImageBounds();
		view.translate(shift(b.left, b.right, clipRect.left, clipRect.right),
				shift(b.top, b.bottom, clipRect.top, clipRect.bottom));
	}

	/**
	 * The move along one axis that makes [start, end] cover [clipStart, clipEnd], or centres it
	 * there when it is shorter.
	 */
	private static float shift(float start, float end, int clipStart, int clipEnd) {
		// Example with clip [200, 800]: [0, 400] is shorter and moves by 300 to [300, 700]; [300,
		// 1000] moves by -100 to [200, 900]; [100, 900] already covers it and stays.
		if (end - start < clipEnd - clipStart) {
			return (clipStart + clipEnd) / 2f - (start + end) / 2f;
		}
		if (start > clipStart) {
			return clipStart - start;
		}
		if (end < clipEnd) {
			return clipEnd - end;
		}
		return 0;
	}
}
