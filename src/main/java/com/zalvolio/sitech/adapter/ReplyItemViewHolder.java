/*
 * Concrete reply row holder; adapter.super supplies the enclosing adapter instance that the inner
 * ReplyViewHolder needs.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;

class ReplyItemViewHolder extends CommentReplyAdapter.ReplyViewHolder {

    final CommentReplyAdapter adapter;

    ReplyItemViewHolder(final CommentReplyAdapter adapter, View itemView) {
        adapter.super(itemView);
        this.adapter = adapter;
    }

}
