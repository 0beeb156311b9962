/*
 * Recycler adapter for RechargeList.Data rows on the cn.lemon RecyclerAdapter base.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.lemon.view.adapter.RecyclerAdapter;
import cn.lemon.view.adapter.BaseViewHolder;

import com.zalvolio.sitech.model.bean.RechargeList;

public class EmoneyInfoAdapter extends RecyclerAdapter<RechargeList.Data> {
    public EmoneyInfoAdapter(Context context) {
        super(context);
    }


    /**
     * viewType is ignored: every row gets a new RechargeRecordViewHolder built against the parent.
     */
    @Override
    public BaseViewHolder<RechargeList.Data> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new RechargeRecordViewHolder(parent);
    }
}
