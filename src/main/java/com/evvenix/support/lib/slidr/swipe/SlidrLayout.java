/*
 * Wraps a content view in a frame whose ViewDragHelper lets the user drag it off the one screen
 * edge chosen by the config's position. initialize picks one of four callbacks. Each callback
 * clamps the drag to its axis and direction, reports progress and the idle open or closed state to
 * the listener, fades the black scrim as the drag goes on, and on release settles the view either
 * back at 0 or at the full range. Touch interception goes through the helper unless the layout is
 * locked or the touch lands inside an excluded view. computeScroll drives the settle animation
 * frame by frame.
 */
package com.evvenix.support.lib.slidr.swipe;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewGroupCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evvenix.support.lib.slidr.model.SlidrConfig;

/**
 * Top level container that wraps the original content view and lets it be swiped away from the edge given in the
 * config, with a darkening scrim view behind it.
 */
public class SlidrLayout extends FrameLayout {

    /**
     * Scrim alpha for a view at rest; progress scales it, e.g. a view dragged halfway gives 0.5 *
     * 0.8 = 0.4.
     */
    private static final float MAX_SCRIM_ALPHA = 0.8f;
    /**
     * Minimum fling speed in dp per second; initialize turns it into pixels, e.g. 900 px/s at
     * density 3.
     */
    private static final int MIN_VELOCITY_DP = 300;

    private View scrimView;

    // Screen ranges
    private int verticalRange;
    /**
     * horizontalRange is the display width in pixels, set in initialize; verticalRange is this
     * layout's height, set only after the first layout pass.
     */
    private int horizontalRange;

    /**
     * Whether or not the swipe handling is locked
     */
    private boolean locked = false;

    private ViewDragHelper dragHelper;
    private View contentView;
    private SlidrConfig config;
    private SlidrListener listener;

    /**
     * Views whose touches are never intercepted by this layout, keyed by view id
     */
    private SparseArray<View> excludedViews;

    /**
     * Implements the left edge behaviour
     */
    private ViewDragHelper.Callback leftCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Only a view carrying the content view's id can be dragged, so touches on the scrim
            // or on any child with another id start no drag.
            return view.getId() == contentView.getId();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Left edge: the view may only move right, from 0 up to the full screen width.
            return clamp(left, 0, horizontalRange);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return horizontalRange;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            // Released within the first quarter of the width: scroll back, otherwise scroll all the way right
            final int childWidth = getWidth();
            // Velocity is ignored here. With a layout 1080 px wide the threshold is 270: a view
            // released at left 200 settles at 0, and one released at 300 settles at
            // horizontalRange.
            final int finalLeft = ((releasedChild.getLeft() < (childWidth / 4)) ? 0 : horizontalRange);
            dragHelper.settleCapturedViewAt(finalLeft, releasedChild.getTop());
            // This only starts the settle; computeScroll keeps it moving each frame until the view
            // arrives.
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Progress is 1 at rest and falls to 0 at the far edge, e.g. left 540 of 1080 gives
            // 0.5.
            float percent = 1f - ((float) left / (float) horizontalRange);

            if (listener != null) {
                listener.onSlideProgress(percent);
            }

            // View alpha needs API 11, so on older devices the scrim keeps its initial opaque
            // black.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                scrimView.setAlpha(percent * MAX_SCRIM_ALPHA);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            if (listener != null) {
                listener.onSlideStateChanged(state);
            }
            // Only the idle state is acted on: a view resting at left 0 counts as closed, and any
            // other resting position counts as opened.
            switch (state) {
                case ViewDragHelper.STATE_IDLE:
                    if (contentView.getLeft() == 0) {
                        if (listener != null) {
                            listener.onSlideClosed();
                        }
                    } else {
                        if (listener != null) {
                            listener.onSlideOpened();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Implements the right edge behaviour
     */
    private ViewDragHelper.Callback rightCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            return view.getId() == contentView.getId();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Right edge: the view may only move left, from 0 down to minus the screen width.
            return clamp(left, -horizontalRange, 0);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return horizontalRange;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // The left offset is 0 or negative here, e.g. a width of 1080 and left -300 give 780.
            final float childWidth = getWidth() + releasedChild.getLeft();

            // Animate back to far right or far left depending on
            // the release velocity and where the view is
            final int finalLeft = (xvel > 0.f || xvel == 0.f && childWidth < (horizontalRange - 0.5f) ?
                    0 : -horizontalRange);
            // && binds tighter than ||, so a rightward fling always returns the view to 0. With
            // zero velocity the view returns to 0 only while the value above is under
            // horizontalRange - 0.5, e.g. 780 < 1079.5 for a range of 1080; a leftward fling, or
            // that test failing, settles it at -horizontalRange.
            dragHelper.settleCapturedViewAt(finalLeft, releasedChild.getTop());
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Math.abs turns the negative offset into a distance, e.g. left -270 of 1080 gives
            // 0.75.
            float percent = 1f - ((float) Math.abs(left) / (float) horizontalRange);

            if (listener != null) {
                listener.onSlideProgress(percent);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                scrimView.setAlpha(percent * MAX_SCRIM_ALPHA);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            if (listener != null) {
                listener.onSlideStateChanged(state);
            }
            switch (state) {
                case ViewDragHelper.STATE_IDLE:
                    if (contentView.getLeft() == 0) {
                        if (listener != null) {
                            listener.onSlideClosed();
                        }
                    } else {
                        if (listener != null) {
                            listener.onSlideOpened();
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Implements the top edge behaviour
     */
    private ViewDragHelper.Callback topCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            return view.getId() == contentView.getId();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Top edge: the view may only move down, from 0 to the layout height.
            return clamp(top, 0, verticalRange);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return verticalRange;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            final float childHeight = getHeight() - releasedChild.getTop();
            // An upward fling returns the view to 0. With zero velocity it returns to 0 while more
            // than half a pixel of height remains below its top, e.g. a height of 1920 and top 600
            // give 1320. A downward fling settles it at verticalRange.
            final int finalTop = (yvel < 0.f || yvel == 0.f && childHeight > 0.5f ? 0 : verticalRange);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), finalTop);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            float percent = 1f - ((float) Math.abs(top) / (float) verticalRange);

            if (listener != null) {
                listener.onSlideProgress(percent);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                scrimView.setAlpha(percent * MAX_SCRIM_ALPHA);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            if (listener != null) {
                listener.onSlideStateChanged(state);
            }
            switch (state) {
                case ViewDragHelper.STATE_IDLE:
                    // The vertical edges judge open or closed by the top offset rather than the
                    // left.
                    if (contentView.getTop() == 0) {
                        if (listener != null) {
                            listener.onSlideClosed();
                        }
                    } else {
                        if (listener != null) {
                            listener.onSlideOpened();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Implements the bottom edge behaviour
     */
    private ViewDragHelper.Callback bottomCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            return view.getId() == contentView.getId();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Bottom edge: the view may only move up, from 0 to minus the layout height.
            return clamp(top, -verticalRange, 0);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return verticalRange;
        }


        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            final float childHeight = getHeight() - releasedChild.getTop();
            // A downward fling returns the view to 0. With zero velocity the view returns only
            // while getHeight() - top is below verticalRange - 0.5. For example, a height of 1920
            // and top -400 give 2320, which is not below, so the view settles at -verticalRange,
            // as it does after an upward fling.
            final int finalTop = (yvel > 0.f || yvel == 0.f && childHeight < (verticalRange - 0.5f) ?
                    0 : -verticalRange);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), finalTop);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            float percent = 1f - ((float) Math.abs(top) / (float) verticalRange);

            if (listener != null) {
                listener.onSlideProgress(percent);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                scrimView.setAlpha(percent * MAX_SCRIM_ALPHA);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            if (listener != null) {
                listener.onSlideStateChanged(state);
            }
            switch (state) {
                case ViewDragHelper.STATE_IDLE:
                    if (contentView.getTop() == 0) {
                        if (listener != null) {
                            listener.onSlideClosed();
                        }
                    } else {
                        if (listener != null) {
                            listener.onSlideOpened();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * By default, resort to a default config, looping it back through the other more complete constructor
     *
     * @param context
     * @param contentView
     */
    public SlidrLayout(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        // The default builder supplies the position and sensitivity that initialize reads.
        this.config = new SlidrConfig.SlidrConfigBuilder().build();
        initialize();
    }

    /**
     * Main view constructor. Pass it the content view you want this drag helper view to wrap around and a config
     * for position, sensitivity etc
     *
     * @param context
     * @param contentView
     * @param config
     */
    public SlidrLayout(Context context, View contentView, SlidrConfig config) {
        super(context);
        this.contentView = contentView;
        // config must be non-null, because initialize dereferences it straight away.
        this.config = config;
        initialize();
    }

    /**
     * Called to register a {@link SlidrListener} callback for listening to
     * slide events on this view
     *
     * @param listener
     */
    public void setListener(SlidrListener listener) {
        this.listener = listener;
    }

    /**
     * Does some initialisation and sets up the various callbacks we need
     */
    private void initialize() {
        // The display width, not this layout's width, is taken as the full horizontal travel.
        horizontalRange = getResources().getDisplayMetrics().widthPixels;
        final float density = getResources().getDisplayMetrics().density;
        final float minVel = MIN_VELOCITY_DP * density;
        ViewDragHelper.Callback callback;
        int position;

        // Each position pairs a callback with the matching edge flag, so edge tracking and the
        // clamp direction agree; any other value falls back to the left edge.
        switch (config.getPosition()) {
            case LEFT:
                callback = leftCallback;
                position = ViewDragHelper.EDGE_LEFT;
                break;
            case RIGHT:
                callback = rightCallback;
                position = ViewDragHelper.EDGE_RIGHT;
                break;
            case TOP:
                callback = topCallback;
                position = ViewDragHelper.EDGE_TOP;
                break;
            case BOTTOM:
                callback = bottomCallback;
                position = ViewDragHelper.EDGE_BOTTOM;
                break;
            default:
                callback = leftCallback;
                position = ViewDragHelper.EDGE_LEFT;
                break;
        }

        // The config's sensitivity scales the helper's touch slop, and larger values let a drag
        // start sooner.
        dragHelper = ViewDragHelper.create(this, config.getSensitivity(), callback);
        dragHelper.setMinVelocity(minVel);
        // Edge tracking is limited to the one edge that the chosen callback's drag direction
        // allows.
        dragHelper.setEdgeTrackingEnabled(position);

        // Turned off, so later pointers go to the child that got the first one instead of being
        // split between children.
        ViewGroupCompat.setMotionEventSplittingEnabled(this, false);
        scrimView = new View(getContext());
        scrimView.setBackgroundColor(Color.BLACK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The scrim starts at full strength, matching the progress of 1 that a view at rest
            // reports.
            scrimView.setAlpha(MAX_SCRIM_ALPHA);
        }

        addView(scrimView);

        // Post to avoid reading the height before measure
        this.post(new Runnable() {
            @Override
            public void run() {
                // Until this runs, verticalRange is 0, so the top and bottom clamps pin the view
                // at 0.
                verticalRange = getHeight();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch landing inside any excluded view is never intercepted and goes to the children,
        // even while unlocked.
        for (int i = 0; i < getExcludedViews().size(); i++) {
            int key = getExcludedViews().keyAt(i);
            View v = getExcludedViews().get(key);
            if (v != null && isPointInView(v, ev)) {
                return false;
            }
        }
        boolean result = false;
        try {
            // The helper is fed every event even while locked, so its tracking stays current and
            // only the result is masked below. An exception from it is logged and treated as no
            // interception.
            result = dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return !locked && result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        try {
            // Any exception from the helper makes this return false, which declines the rest of
            // the gesture.
            dragHelper.processTouchEvent(event);
            res = true;
        } catch (IllegalArgumentException ex) {
        } catch (Exception ignored) {
        }

        return res;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // continueSettling returns true while the settle started in onViewReleased is still
        // running, and posting another frame keeps it going until the view reaches its target.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Locks the layout so that it can't be swiped
     */
    public void lock() {
        // Cancelling first drops any drag in progress, so the lock takes effect even mid-gesture.
        dragHelper.cancel();
        locked = true;
    }

    /**
     * Unlocks the layout so that it can be swiped again
     */
    public void unlock() {
        // This cancels too, so swiping resumes from a fresh helper state.
        dragHelper.cancel();
        locked = false;
    }

    /**
     * Convenience method for ensuring value is clamped to the range provided
     *
     * @param value
     * @param min
     * @param max
     *
     * @return
     */
    public static int clamp(int value, int min, int max) {
        // For example, clamp(1200, 0, 1080) gives 1080 and clamp(-5, 0, 1080) gives 0; if min
        // exceeds max, the result is min.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Listener class for users of the SlidrLayout to hook into slide events. The percent float value is a float
     * between 0.0 and 1.0 which indicates how far a slide the user has made as a percentage.
     */
    public interface SlidrListener {
        /**
         * Receives ViewDragHelper's drag state constants as the helper reports them.
         */
        void onSlideStateChanged(int state);
        void onSlideProgress(float percent);
        void onSlideOpened();
        void onSlideClosed();
    }

    public void addExcludedView(View v) {
        if (v != null) {
            // Views are keyed by id, so two views sharing an id, including views that have none,
            // replace each other.
            getExcludedViews().put(v.getId(), v);
        }
    }

    public void removeExcludedView(View v) {
        if (v != null) {
            // Removes whatever is stored under this view's id, which may be a different view with
            // the same id.
            getExcludedViews().remove(v.getId());
        }
    }

    private SparseArray<View> getExcludedViews() {
        // Created on first use, so the intercept loop also works when no view has been excluded.
        if (excludedViews == null) {
            excludedViews = new SparseArray<View>();
        }
        return excludedViews;
    }

    private boolean isPointInView(View v, MotionEvent ev) {
        int[] loc = new int[2];
        // Bounds and touch are both in screen coordinates, and the edges count as inside.
        v.getLocationOnScreen(loc);
        int viewX = loc[0];
        int viewY = loc[1];
        if ((ev.getRawX() < viewX) || (ev.getRawX() > (viewX + v.getWidth()))
                || (ev.getRawY() < viewY) || (ev.getRawY() > (viewY + v.getHeight()))) {
            return false;
        }
        return true;
    }
}
