/*
 * Shows a list of Condition.Content entries as single text rows in a RecyclerView, drawing each
 * row's background from its selected flag and reporting taps to one listener. The list reference
 * passed to the constructor or to updateData is the one that removeItem and setItem read and
 * change, so the caller shares it with the adapter. Each holder passes a click to the adapter's
 * current listener along with the row's layout position.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Condition;

import java.util.List;

public class ConditionAdapter extends RecyclerView.Adapter<ConditionAdapter.ConditionViewHolder> {
    private List<Condition.Content> contents;
    private LayoutInflater inflater;
    private Context context;

    private OnConditionItemClickListener clickListener;

    public void setOnItemClickListener(OnConditionItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Swaps in the caller's list reference and redraws every row; a null list gives zero rows.
     */
    public void updateData(List<Condition.Content> datas) {
        contents = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contents == null ? 0 : contents.size();
    }

    public void onItemInserted(int position) {
        notifyItemInserted(position);
    }

    /**
     * Removes from the shared list first, so the count RecyclerView reads after the notification
     * already leaves out the row.
     */
    public void removeItem(int position) {
        contents.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * A failure from set, such as a position outside the list, is caught and printed, and then no
     * refresh is issued.
     */
    public void setItem(Condition.Content data, int position) {
        try {
            contents.set(position, data);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getItem(int position) {
        return contents == null ? null : contents.get(position);
    }

    public ConditionAdapter(Context context, List<Condition.Content> datas) {
        this.context = context;
        contents = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(ConditionViewHolder holder, int position) {
        Condition.Content item = contents.get(position);
        if (item == null) {
            return;
        }
        holder.titleView.setText(item.getName());
        // Only a selected value of exactly 1 gets the highlighted background; any other value uses
        // the plain one, which also resets recycled rows.
        if (item.getSelected() == 1) {
            holder.titleView.setBackgroundResource(R.drawable.bg_charge_station_item_selected);
        } else {
            holder.titleView.setBackgroundResource(R.drawable.bg_charge_station_item);
        }
    }

    @Override
    public ConditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_operators, parent, false);
        return new ConditionViewHolder(view, clickListener);
    }

    class ConditionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView titleView;

        public ConditionViewHolder(View itemView, OnConditionItemClickListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.id_tv_title);
            // Writes the enclosing adapter's field, since the holder has none of its own; onClick
            // reads that same field, so a listener set later also applies to rows already created.
            clickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != clickListener) {
                clickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public interface OnConditionItemClickListener {
        void onItemClick(View v, int position);
    }
}
