/*
 * Hands each snap decision to a PagerGridLayoutManager. The snap distance, the view to snap to and
 * the target position after a fling all come from that layout manager, and a
 * PagerGridSmoothScroller is built for the recorded RecyclerView. Other layout managers get a zero
 * offset, no snap view, no target position and no scroller.
 */
package com.zalvolio.sitech.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Snaps a PagerGridLayoutManager to whole pages. A fling moves one page once it is faster than
 * PagerGridConfig's threshold.
 */
public class SnapHelperCompat extends SnapHelper {

    private RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        // The RecyclerView is kept because createScroller needs it to build the smooth scroller.
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (layoutManager instanceof PagerGridLayoutManager) {
            return ((PagerGridLayoutManager) layoutManager).getSnapOffset(layoutManager.getPosition(targetView));
        }
        // Two zeros mean no movement on either axis.
        return new int[2];
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof PagerGridLayoutManager) {
            return ((PagerGridLayoutManager) layoutManager).findSnapView();
        }
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (layoutManager instanceof PagerGridLayoutManager) {
            return ((PagerGridLayoutManager) layoutManager).findTargetPosition(velocityX, velocityY);
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        int threshold = PagerGridConfig.getFlingThreshold();
        // The check short-circuits: a fling no faster than the threshold on both axes returns
        // false without reaching super, so the snap helper does not handle it.
        return (Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold) && super.onFling(velocityX, velocityY);
    }

    @Override
    protected RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        // Before attachToRecyclerView runs, recyclerView is null and no scroller is made.
        if (!(layoutManager instanceof PagerGridLayoutManager) || recyclerView == null) {
            return null;
        }
        return new PagerGridSmoothScroller(recyclerView);
    }
}
