package com.zalvolio.sitech.adapter;

import android.view.View;

// Item holder created for each row of RechargeAdapter.
class RechargeViewHolderImpl extends RechargeAdapter.RechargeViewHolder {

  RechargeViewHolderImpl(final RechargeAdapter adapter, View view) {
    // RechargeViewHolder is an inner class, so its constructor needs the enclosing adapter
    // instance.
    adapter.super(view);
  }

}
