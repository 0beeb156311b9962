/*
 * Draws the letters A to Z and '#' in equal slices down its height and maps a touch's y position
 * to one of those slices. The chosen letter is looked up among the items of the attached
 * RecyclerView's adapter, and the list jumps to the first match. Until setupWithRecycler is
 * called, touches find nothing.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Letter index beside a contact list: touching a letter scrolls the list to the first item whose
 * index starts with it. The list's adapter must be an ItemProvider.
 */
public class ZSideBar extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;

    public ZSideBar(Context context) {
        this(context, null);
    }

    public ZSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 sp is converted to pixels with the scaled density, so the text follows the user's
        // font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setupWithRecycler(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            // Each baseline sits a quarter slice above the bottom of its slice; with a 540 px
            // height the 27 slices are 20 px each, so 'A' is drawn at y 15.
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getHeight() > 0) {
            // Every touch event picks a letter, not only a down, so dragging along the bar keeps
            // scrolling. The index is clamped so touches above or below the bar map to 'A' or '#';
            // e.g. y 270 of 540 gives 13.5, cut to 13, which is 'N'.
            int i = (int) (event.getY() / getHeight() * LETTERS.length());
            scrollToLetter(LETTERS.charAt(Math.max(0, Math.min(LETTERS.length() - 1, i))));
        }
        return true;
    }

    /** Scrolls to the first item whose index starts with the letter; returns that position or -1. */
    private int scrollToLetter(char letter) {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof ItemProvider)) {
            return -1;
        }
        ItemProvider provider = (ItemProvider) recyclerView.getAdapter();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            String index = provider.getItem(i).getIndex();
            // The first character is upper-cased before the compare, so an index starting with 'b'
            // matches 'B'; null and empty indexes are skipped.
            if (index != null && !index.isEmpty() && Character.toUpperCase(index.charAt(0)) == letter) {
                // scrollToPositionWithOffset with offset 0 puts the match at the top; plain
                // scrollToPosition only brings it into view.
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                } else {
                    recyclerView.scrollToPosition(i);
                }
                return i;
            }
        }
        return -1;
    }
}
