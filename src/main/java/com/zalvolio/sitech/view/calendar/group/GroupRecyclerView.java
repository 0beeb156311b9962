/*
 * Passes its two constructors straight to RecyclerView and adds no behaviour, so it can be made in
 * code or from a layout file.
 */
package com.zalvolio.sitech.view.calendar.group;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView of grouped rows under the calendar.
 */
public class GroupRecyclerView extends RecyclerView {

    public GroupRecyclerView(Context context) {
        super(context);
    }

    public GroupRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
