/*
 * A package-level subclass that builds the adapter's inner, non-static holder by passing the
 * enclosing adapter to a qualified super call.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;

class FavoriteItemHolder extends FavoriteAdapter2.FavoriteViewHolder {
    FavoriteItemHolder(FavoriteAdapter2 adapter, View itemView) {
        adapter.super(itemView);
    }
}
