/*
 * Row holder the adapter creates; adapter.super(v) supplies the enclosing instance that the inner
 * ItemViewHolder needs.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;

class BbsTopicViewHolder extends BbsTopicAdapter.ItemViewHolder {

    final BbsTopicAdapter adapter;

    BbsTopicViewHolder(final BbsTopicAdapter adapter, View v) {
        adapter.super(v);
        this.adapter = adapter;
    }

}
