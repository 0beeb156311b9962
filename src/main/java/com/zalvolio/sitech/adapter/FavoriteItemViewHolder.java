/*
 * A concrete FavoriteViewHolder whose qualified super call uses the given adapter as the inner
 * class's enclosing instance.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;

class FavoriteItemViewHolder extends FavoriteAdapter.FavoriteViewHolder{
    final FavoriteAdapter adapter;
    FavoriteItemViewHolder(final FavoriteAdapter adapter, View itemView) {
        adapter.super(itemView);
        this.adapter = adapter;
    }
}
