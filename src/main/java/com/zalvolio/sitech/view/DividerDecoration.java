/*
 * RecyclerView item decoration that draws the theme's list divider drawable between the items of a
 * LinearLayoutManager list. getItemOffsets reserves a gap after each item: below it in a vertical
 * list, to its right in a horizontal one. onDraw paints the drawable into that gap. Both methods
 * read the orientation on every call, so a list with any other layout manager fails with
 * IllegalStateException.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecycleView 分割线
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * One theme attribute, resolved in the constructor; index 0 of the TypedArray refers to this
     * entry.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;


    private Drawable divider;

    public DividerDecoration(Context context) {
        // The TypedArray is recycled right after the read, because the drawable is the only value
        // kept.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * The orientation is reached through a cast to LinearLayoutManager. A ClassCastException is
     * rethrown as IllegalStateException with the cause attached.
     */
    private int getOrientation(RecyclerView parent) {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } catch (ClassCastException e) {
            throw new IllegalStateException("DividerDecoration can only be used with a LinearLayoutManager.", e);
        }
    }

    /**
     * Draws a vertical bar right of each child, spanning the padded height. Its width is the
     * drawable's intrinsic width, clipped at the right padding edge.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // Clamping to the padded edges keeps the bar inside the list's padding. With a child
            // right edge of 300, a right margin of 0, an intrinsic width of 2 and a right limit of
            // 1000, the bar spans 300 to 302.
            final int l = Math.max(left, child.getRight() + params.rightMargin);
            final int r = Math.min(right, l + divider.getIntrinsicWidth());
            divider.setBounds(l, top, r, bottom);
            divider.draw(c);
        }

    }

    /**
     * Draws a horizontal bar under each child, spanning the padded width. Its height is the
     * drawable's intrinsic height, clipped at the bottom padding edge.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCout = parent.getChildCount();

        for (int i = 0; i < childCout; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams)
                            child.getLayoutParams();
            // The bar starts just below the child and its bottom margin. For example, a child
            // bottom of 300 plus a margin of 8 gives t = 308, and an intrinsic height of 2 gives b
            // = 310.
            final int t = Math.max(top, child.getBottom() + params.bottomMargin);
            final int b = Math.min(bottom, t + divider.getIntrinsicHeight());

            divider.setBounds(left, t, right, b);
            divider.draw(c);

        }

    }

    /**
     * The gap equals the drawable's intrinsic size, so the bars from onDraw fill it exactly. Every
     * item gets the gap, including the last.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //获取屏幕的分割线位置，以便于bounds进行分割线显示
        if (getOrientation(parent) == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    /**
     * A vertical list stacks items top to bottom, so it needs the horizontal bars from
     * drawHorizontal. A horizontal list gets vertical bars from drawVertical.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        //绘制分割线
        if (getOrientation(parent) == VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }
}
