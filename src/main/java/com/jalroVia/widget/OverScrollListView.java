package com.jalroVia.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalroVia.logging.ViewUtils;
import com.obveren.R;

/**
 * A ListView with pull to refresh (a header at position 0) and load more (a footer that starts
 * loading when the last row shows, or when tapped).
 */
public class OverScrollListView extends ListView {

    public interface OnRefreshListener {
        /** tag: what asked for the refresh (null for a pull) */
        void onRefresh(Object tag);

        /** the pull was let go before it reached the refresh height */
        void onRefreshCancel();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final View headerView;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final View footerView;
    private final ProgressBar footerProgress;
    private final TextView footerText;
    private final int headerHeight;

    private Activity host;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private OnScrollListener userScrollListener;
    private View.OnClickListener onRetryClickListener;
    private boolean loadMoreEnabled;
    /**
     * True until setNoMoreData. While false, no load-more starts and the footer shows 没有更多了.
     */
    private boolean hasMoreData = true;
    private boolean loadingMore;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public OverScrollListView(Context context) {
        this(context, null);
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The pull distance needed to refresh, and the height a refreshing header is held at.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.overscroll_listview_header_height);
        View header = inflater.inflate(R.layout.overscroll_list_header, this, false);
        headerView = header.findViewById(R.id.vg_header_container);
        headerProgress = (ProgressBar) header.findViewById(R.id.pb_refreshing);
        headerText = (TextView) header.findViewById(R.id.tv_refresh);
        // Offset 0 pads the header to -headerHeight, tucking it above the top.
        setHeaderOffset(0);
        // Not selectable, so taps on it do nothing.
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.overscroll_list_footer, this, false);
        footerView = footer.findViewById(R.id.vg_footer_container);
        footerProgress = (ProgressBar) footer.findViewById(R.id.pb_loading);
        footerText = (TextView) footer.findViewById(R.id.tv_load_more);
        // Hidden until setLoadMoreEnabled(true).
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry listener runs first. A load then starts only if startLoadMore's
                // conditions hold.
                if (onRetryClickListener != null) {
                    onRetryClickListener.onClick(v);
                }
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);

        // super is used because this class's setOnScrollListener only stores the caller's
        // listener. That listener is still fed from here.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Only when there are rows besides the header and footer and the last item is on
                // screen. startLoadMore's flags stop repeats while scrolling.
                if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startLoadMore();
                }
            }
        });
    }

    /** The screen the list lives in; its keyboard is put away when the list is pulled. */
    public void setHost(Activity host) {
        this.host = host;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /** Taps on the load-more footer. */
    public void setOnRetryClickListener(View.OnClickListener listener) {
        this.onRetryClickListener = listener;
    }

    /**
     * The footer text is reset to match hasMoreData.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        footerView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        showFooterIdle();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored, not passed on. The internal listener forwards to it, so load-more keeps working.
        this.userScrollListener = listener;
    }

    /**
     * Call once the refresh's data has arrived. The header tucks away and pulls work again.
     */
    public void onRefreshComplete() {
        refreshing = false;
        setHeaderOffset(0);
    }

    /**
     * Call after each load; no new load starts until then.
     */
    public void onLoadMoreComplete() {
        loadingMore = false;
        showFooterIdle();
    }

    public void setNoMoreData() {
        hasMoreData = false;
        showFooterIdle();
    }

    public void setHasMoreData() {
        hasMoreData = true;
        showFooterIdle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, so the header lags the finger: a 300 px drag shows 150
                // px.
                float distance = (ev.getY() - downY) / 2;
                // Only with a refresh listener, at the top of the list and dragging down.
                // Otherwise the list scrolls as usual.
                if (!refreshing && onRefreshListener != null && getFirstVisiblePosition() == 0 && distance > 0) {
                    // The keyboard is put away once per pull, on its first move.
                    if (!pulling && host != null) {
                        ViewUtils.hideKeyboard(this, host);
                    }
                    pulling = true;
                    setHeaderOffset((int) distance);
                    headerText.setText(distance >= headerHeight ? "松开刷新" : "下拉刷新");
                    // Consumed so the list does not scroll during the pull.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // The same halved distance as during the move decides between refresh and
                    // cancel.
                    if ((ev.getY() - downY) / 2 >= headerHeight) {
                        refresh();
                    } else {
                        setHeaderOffset(0);
                        onRefreshListener.onRefreshCancel();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Holds the header at full height, with progress showing, until onRefreshComplete.
     */
    private void refresh() {
        refreshing = true;
        setHeaderOffset(headerHeight);
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText("正在刷新...");
        // A null tag marks a refresh started by a pull.
        onRefreshListener.onRefresh(null);
    }

    private void startLoadMore() {
        // One load at a time, none during a refresh, and none after setNoMoreData.
        if (loadMoreEnabled && hasMoreData && !loadingMore && !refreshing && onLoadMoreListener != null) {
            loadingMore = true;
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText("正在加载...");
            onLoadMoreListener.onLoadMore();
        }
    }

    private void showFooterIdle() {
        footerProgress.setVisibility(View.GONE);
        footerText.setText(hasMoreData ? "点击加载更多" : "没有更多了");
    }

    /** Shows the header this many pixels tall (0 = hidden). */
    private void setHeaderOffset(int height) {
        // The top padding runs from -headerHeight (hidden) to +headerHeight, since height is
        // capped at twice headerHeight. With headerHeight 100, a 150 px pull gives padding 50.
        headerView.setPadding(0, Math.min(height, headerHeight * 2) - headerHeight, 0, 0);
        // Progress is hidden only when the header is fully tucked away.
        if (height == 0) {
            headerProgress.setVisibility(View.GONE);
        }
    }
}
