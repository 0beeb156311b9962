/*
 * Keeps its own copy of the items and lets subclasses create and bind views through two abstract
 * hooks, passing each bind the item at that position. Each new view holder's row gets a click
 * handler that forwards the holder's current position to a single listener.
 */
package com.zalvolio.sitech.view.calendar.project;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the year view: holds the items and reports a tapped position.
 */
abstract class BaseYearAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Context context;
    private final List<T> items = new ArrayList<>();
    private OnItemClickListener listener;

    interface OnItemClickListener {
        void onItemClick(int position);
    }

    BaseYearAdapter(Context context) {
        this.context = context;
    }

    abstract RecyclerView.ViewHolder onCreateYearViewHolder(ViewGroup parent, int viewType);

    abstract void onBindYearViewHolder(RecyclerView.ViewHolder holder, T data, int pos);

    final void setItems(List<T> data) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not show until setItems runs again; every row is then rebound.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    final T getItem(int position) {
        return items.get(position);
    }

    final void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = onCreateYearViewHolder(parent, viewType);
        // The position is read at click time rather than captured, because a recycled holder may
        // be bound to another item; NO_POSITION, as during a pending update, is ignored.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindYearViewHolder(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
