/*
 * A concrete RechargeViewHolder whose qualified super call supplies the given adapter as the inner
 * class's enclosing instance.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;

class RechargeItemViewHolder extends RechargeAdapter2.RechargeViewHolder{
    final RechargeAdapter2 adapter;
    RechargeItemViewHolder(final RechargeAdapter2 adapter, View itemView) {
        adapter.super(itemView);
        this.adapter = adapter;
    }
}
