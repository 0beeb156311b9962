/*
 * A package-level subclass that builds the adapter's inner, non-static holder by passing the
 * enclosing adapter to a qualified super call.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;

class UserSearchItemHolder extends UserSearchAdapter2.UserSearchViewHolder {
    UserSearchItemHolder(UserSearchAdapter2 adapter, View itemView) {
        adapter.super(itemView);
    }
}
