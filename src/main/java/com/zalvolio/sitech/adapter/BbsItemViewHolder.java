/*
 * Row holder created as an inner BbsViewHolder of the given adapter.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;

class BbsItemViewHolder extends BbsAdapter.BbsViewHolder {
    BbsItemViewHolder(final BbsAdapter adapter, View itemView) {
        adapter.super(itemView);
    }
}
