/*
 * Concrete TopicViewHolder made by TopicSearchAdapter; the inner holder class needs the qualified
 * adapter.super constructor call.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;

class TopicHolderImpl extends TopicSearchAdapter.TopicViewHolder {
    final TopicSearchAdapter adapter;
    TopicHolderImpl(final TopicSearchAdapter adapter, View itemView) {
        adapter.super(itemView);
        this.adapter = adapter;
    }


}
