/*
 * Reports the end of the list to a PullToRefreshLayout whenever a downward scroll leaves the list
 * unable to scroll further. The layout is searched for first among its ancestors, otherwise among
 * its direct parent's children.
 */
package com.zalvolio.sitech.view.feedback.pulltorefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that tells its enclosing PullToRefreshLayout when it has been scrolled to the end.
 */
public class PullableRecyclerView extends RecyclerView {

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // dy > 0 limits this to scrolling toward the end, and canScrollVertically(1) false means
        // the list cannot move further down. onReachEnd ignores calls while a load or refresh is
        // running.
        if (dy > 0 && !canScrollVertically(1)) {
            ViewParent parent = getParent();
            while (parent != null && !(parent instanceof PullToRefreshLayout)) {
                parent = parent.getParent();
            }
            if (parent == null && getParent() instanceof ViewGroup) {
                // the refresh layout may also sit beside the list
                ViewGroup group = (ViewGroup) getParent();
                for (int i = 0; i < group.getChildCount() && parent == null; i++) {
                    if (group.getChildAt(i) instanceof PullToRefreshLayout) {
                        parent = (ViewParent) group.getChildAt(i);
                    }
                }
            }
            if (parent != null) {
                ((PullToRefreshLayout) parent).onReachEnd();
            }
        }
    }
}
