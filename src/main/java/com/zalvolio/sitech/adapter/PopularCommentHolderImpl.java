/*
 * Concrete CommentViewHolder that the popular-comment adapter creates; because that holder is an
 * inner class, its constructor needs the qualified adapter.super call.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;

class PopularCommentHolderImpl extends PopularCommentAdapter.CommentViewHolder {
    final PopularCommentAdapter adapter;
    PopularCommentHolderImpl(final PopularCommentAdapter adapter, View itemView) {
        adapter.super(itemView);
        this.adapter = adapter;
    }


}
