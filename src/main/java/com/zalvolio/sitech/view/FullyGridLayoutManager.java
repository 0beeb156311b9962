package com.zalvolio.sitech.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid that lays out all its rows inside a wrap_content RecyclerView (for lists inside a scrolling
 * page); the grid's auto-measure already measures every row, so only the constructor is needed.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
