/*
 * Holds one text row for a filter list: bind shows a string and attaches the click listener given
 * at construction.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.view.FilterCheckedTextView;

public class FilterItemViewHolder extends RecyclerView.ViewHolder {

    private final FilterCheckedTextView textView;
    private View.OnClickListener listener;
    public FilterItemViewHolder(Context mContext, ViewGroup parent, View.OnClickListener mListener) {
        super(ScreenUtils.inflate(mContext,R.layout.holder_item,parent));
        textView = itemView.findViewById(R.id.tv_item);
        this.listener = mListener;
    }

    public void bind(String text) {
        textView.setText(text);
        // The tag repeats the text, so one listener shared by all rows can read the tag to tell
        // which entry was clicked.
        textView.setTag(text);
        textView.setOnClickListener(listener);
    }

}
