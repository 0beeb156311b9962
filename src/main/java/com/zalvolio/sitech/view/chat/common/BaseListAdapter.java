/*
 * Base for list adapters that keep their rows in a plain list and hand each bound position's
 * element to the subclass's bindItem.
 */
package com.zalvolio.sitech.view.chat.common;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.util2.Logger2;

public abstract class BaseListAdapter<K extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<K> {
    protected List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        Logger2.log("tag", "getItemCount = " + items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    protected abstract void bindItem(K holder, T item, int position);

    public void addItem(T item) {
        items.add(item);
    }

    /**
     * Returns the live list, not a copy, so changes made through it reach the adapter without any
     * notification.
     */
    public List<T> getItems() {
        return this.items;
    }

    public void setItem(int position, T item) {
        items.set(position, item);
        // Of the mutators only this one notifies RecyclerView; after addItem or setItems the
        // caller must refresh.
        notifyItemChanged(position);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
