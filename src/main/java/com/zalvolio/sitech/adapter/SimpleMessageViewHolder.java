/*
 * Calls the inner MessageViewHolder constructor through adapter.super, because that inner class
 * needs an enclosing adapter.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;

class SimpleMessageViewHolder extends FavoriteMessageAdapter.MessageViewHolder {

    SimpleMessageViewHolder(FavoriteMessageAdapter adapter, View itemView) {
        adapter.super(itemView);
    }
}
