/*
 * An abstract RecyclerView adapter that keeps its rows in one list and leaves drawing each row to
 * a subclass. Header and footer holders come back as null and header binding does nothing. The
 * item count and the binding both read the same list, which add and setItems change.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<K extends RecyclerView.ViewHolder, T>
        extends UltimateViewAdapter<K> {
    protected List<T> items = new ArrayList<>();

    @Override
    public K newFooterHolder(View view) {
        return null;
    }

    @Override
    public K newHeaderHolder(View view) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    protected abstract void bindItem(K holder, T item, int position);

    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    public void add(T item) {
        items.add(item);
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Positions past the end of the list are skipped rather than bound: with 3 items, position
        // 3 never reaches bindItem.
        if (position < items.size()) {
            bindItem(holder, items.get(position), position);
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show up here.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }
}
