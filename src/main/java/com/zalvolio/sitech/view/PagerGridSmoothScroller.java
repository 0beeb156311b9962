/*
 * Smooth-scrolls a RecyclerView whose layout manager is PagerGridLayoutManager, so that the target
 * view lands on its page. The scroll speed comes from PagerGridConfig. Once the target is laid
 * out, the layout manager's snap offset replaces the default distance with a decelerating move.
 */
package com.zalvolio.sitech.view;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class PagerGridSmoothScroller extends LinearSmoothScroller {


    private RecyclerView recyclerView;

    public PagerGridSmoothScroller(@NonNull RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Returns milliseconds per pixel: 60 ms per inch on a 480 dpi screen gives 0.125, so a 960
        // px move takes 120 ms.
        return PagerGridConfig.getMillisecondsPerInch() / displayMetrics.densityDpi;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        RecyclerView.LayoutManager targetLayoutManager = recyclerView.getLayoutManager();
        if (targetLayoutManager == null) {
            return;
        }

        if (targetLayoutManager instanceof PagerGridLayoutManager) {
            // getSnapOffset returns the remaining x offset at index 0 and the remaining y offset
            // at index 1 for the target's adapter position.
            int[] snapDistance = ((PagerGridLayoutManager) targetLayoutManager).getSnapOffset(recyclerView.getChildAdapterPosition(targetView));

            int dx = snapDistance[0];
            int dy = snapDistance[1];
            PagerGridConfig.logInfo("dx = " + dx);
            PagerGridConfig.logInfo("dy = " + dy);

            // The timing follows the longer axis: dx = -720 and dy = 0 give a size of 720 and, at
            // 0.125 ms per pixel, a duration of 90 ms.
            final int size = Math.max(Math.abs(dx), Math.abs(dy));
            final int duration = calculateTimeForScrolling(size);
            // A zero offset gives a zero duration; in that case the action is left unchanged, so
            // no further move is added.
            if (duration > 0) {
                action.update(dx, dy, duration, mDecelerateInterpolator);
            }
        }
    }
}
