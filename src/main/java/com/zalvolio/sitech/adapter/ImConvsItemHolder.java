/*
 * Conversation row holder that also keeps the adapter that created it in a field.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;

class ImConvsItemHolder extends ImConvsAdapter.ConvViewHolder{
    final ImConvsAdapter adapter;

    ImConvsItemHolder(final ImConvsAdapter adapter, View itemView) {
        adapter.super(itemView);
        this.adapter = adapter;
    }
}
