/*
 * Shows activity types on top of UltimateViewAdapter, with one class name per row in the
 * item_act_type layout. The list from the constructor is held by reference and read whenever a row
 * is bound or counted. A listener set before binding is attached to each row and receives the
 * clicked view; that view's tag carries the row index.
 */
package com.zalvolio.sitech.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ActivityType;

import java.util.ArrayList;
import java.util.List;

public class ActivityTypeAdapter extends UltimateViewAdapter<ActivityTypeAdapter.TypeViewHolder> {

    /**
     * The constructor overwrites this default, so a null argument leaves the adapter with no list
     * and both count methods throw.
     */
    private List<ActivityType.Data.Type> types = new ArrayList<>();

    public ActivityTypeAdapter(List<ActivityType.Data.Type> data) {
        types = data;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_act_type,
                parent, false);
        return new TypeViewHolder(view);
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public TypeViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public TypeViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        return types.size();
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    /**
     * Other adapters register callbacks of this same type, so one implementation can be shared.
     */
    ActivityTypeAdapter.OnItemClickListener listener;

    @Override
    public void onBindViewHolder(final ActivityTypeAdapter.TypeViewHolder holder, final int position) {
        // Stores the index on the view, because the callback receives only the view and needs the
        // tag to find the clicked type.
        holder.itemView.setTag(position);
        holder.descText.setText(types.get(position).getClassName());
        // The listener is read when the row is bound, not when it is clicked. Rows bound before a
        // listener is set stay unclickable until they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder aViewHolder, int position) {
    }

    /**
     * Rows that are already bound are not updated. Only later binds pick up the new listener.
     */
    public void setOnItemClickListener(ActivityTypeAdapter.OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {

        public TextView descText;

        public TypeViewHolder(View itemView) {
            super(itemView);
            descText = itemView.findViewById(R.id.type_des);
        }
    }
}
