package com.zalvolio.im.common.recyclerview.adapter;

import androidx.recyclerview.widget.RecyclerView;

import widget.holder.BaseViewHolder;

/**
 * The IM kit's list adapter type that item binders (chat.ChatItemBase) are built for.
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
}
