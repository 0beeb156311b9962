/*
 * Shows a list of activity labels on top of UltimateViewAdapter, with one label name per row in
 * the item_act_type layout. The list passed to the constructor or to setLabels is held by
 * reference and read each time a row is bound. A click listener registered before binding is
 * attached to each row and receives the clicked view, whose tag holds the row index.
 */
package com.zalvolio.sitech.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ActivityTypeLabel;

import java.util.ArrayList;
import java.util.List;

public class ActivityLabelAdapter extends UltimateViewAdapter<ActivityLabelAdapter.LabelViewHolder> {

    /**
     * The constructor replaces this default, so the empty list never survives construction. A null
     * argument makes both count methods throw.
     */
    private List<ActivityTypeLabel.Data.Label> labels = new ArrayList<>();

    public ActivityLabelAdapter(List<ActivityTypeLabel.Data.Label> data) {
        labels = data;
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_act_type,
                parent, false);
        return new LabelViewHolder(view);
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public LabelViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public LabelViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        return labels.size();
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    /**
     * The field has ActivityTypeAdapter's listener type, because setOnItemClickListener takes that
     * type and not the nested interface below, so one callback implementation can serve both
     * adapters.
     */
    ActivityTypeAdapter.OnItemClickListener listener;

    @Override
    public void onBindViewHolder(final LabelViewHolder holder, final int position) {
        // onItemClick receives only the view, so the tag is how the listener recovers the row
        // index.
        holder.itemView.setTag(position);
        holder.descText.setText(labels.get(position).getLabelName());
        // The listener is checked at bind time, so rows bound before setOnItemClickListener get no
        // click handler until they are bound again.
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
        return labels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder aViewHolder, int position) {
    }

    public void setOnItemClickListener(ActivityTypeAdapter.OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    /**
     * Only the reference is swapped. Call notifyDataSetChanged afterwards or the rows keep showing
     * the old labels.
     */
    public void setLabels(List<ActivityTypeLabel.Data.Label> mData) {
        this.labels = mData;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {

        public TextView descText;

        public LabelViewHolder(View itemView) {
            super(itemView);
            descText = itemView.findViewById(R.id.type_des);
        }
    }
}
