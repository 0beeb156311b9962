/*
 * Holds a title row inflated from holder_title through ScreenUtils.inflate and sets its text.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.ScreenUtils;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    public TitleViewHolder(Context mContext, ViewGroup parent) {
        super(ScreenUtils.inflate(mContext, R.layout.holder_title,parent));
    }

    /**
     * The cast requires the layout's root view to be a TextView.
     */
    public void setTitle(String title) {
        ((TextView) itemView).setText(title);
    }
}
