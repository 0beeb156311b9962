package com.zalvolio.sitech.view.feedback.pulltorefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull down to refresh; reaching the end of its PullableRecyclerView loads more while pull-up is
 * enabled. finishRefresh/finishLoadMore take a result code (0 = succeeded).
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnPullListener onPullListener;
    private boolean pullUpEnable = true;
    private boolean loadingMore = false;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(() -> {
            if (onPullListener != null) {
                onPullListener.onRefresh(this);
            } else {
                setRefreshing(false);
            }
        });
    }

    public void setOnPullListener(OnPullListener listener) {
        onPullListener = listener;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    public void finishRefresh(int result) {
        setRefreshing(false);
    }

    public void finishLoadMore(int result) {
        loadingMore = false;
    }

    /**
     * Called by the pullable child when it cannot scroll further down.
     */
    void onReachEnd() {
        if (pullUpEnable && !loadingMore && !isRefreshing() && onPullListener != null) {
            loadingMore = true;
            onPullListener.onLoadMore(this);
        }
    }
}
