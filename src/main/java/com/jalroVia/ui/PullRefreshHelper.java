package com.jalroVia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalroVia.widget.OverScrollListView;
import com.obveren.R;

/**
 * Loading, empty and error views for a list. They sit where the list is and are its empty view:
 * they show while the list has no rows, and the rows take their place as soon as there are some.
 */
public class PullRefreshHelper {
    private final View loadingView;
    private final View emptyView;
    private final View errorView;

    public PullRefreshHelper(Context context, OverScrollListView listView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // One container for the three views, so the list can take it as its single empty view.
        FrameLayout stateView = new FrameLayout(context);
        // The container is passed only for layout params; the views are added below.
        loadingView = inflater.inflate(R.layout.view_loading, stateView, false);
        emptyView = inflater.inflate(R.layout.view_empty, stateView, false);
        errorView = inflater.inflate(R.layout.view_error, stateView, false);
        stateView.addView(loadingView);
        stateView.addView(emptyView);
        stateView.addView(errorView);
        ViewGroup parent = (ViewGroup) listView.getParent();
        // Placed right after the list in its parent with the list's own layout params, so it takes
        // the list's place. The list must already have a parent.
        parent.addView(stateView, parent.indexOfChild(listView) + 1, listView.getLayoutParams());
        // The list hides this container while it has rows and shows it when it has none.
        listView.setEmptyView(stateView);
        // Starts with none of the three shown.
        showContent();
    }

    /** Taps on the error view. */
    public void setOnRetryClickListener(View.OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    /** Taps on the empty view. */
    public void setOnReloadClickListener(View.OnClickListener listener) {
        emptyView.setOnClickListener(listener);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    /** Hides the three states. */
    public void showContent() {
        show(null);
    }

    /**
     * At most one of the three is visible; null hides all of them.
     */
    private void show(View state) {
        loadingView.setVisibility(state == loadingView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == emptyView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == errorView ? View.VISIBLE : View.GONE);
    }
}
