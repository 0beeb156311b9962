/*
 * Lists charging-station search results in item_recyclerview_mall_search, one station name and its
 * distance per row. Both values come straight from each Stations.Data entry; nothing is computed
 * here. setData replaces the list and refreshes the view, while insertItem and removeItem pair
 * list edits with the matching notification. Clicks go to the adapter's listener, read at click
 * time, along with the row's layout position.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Stations;

import java.util.List;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {

    private List<Stations.Data> stations;
    private Context context;
    private LayoutInflater inflater;

    public StationAdapter(Context context, List<Stations.Data> datas) {
        this.context = context;
        stations = datas;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<Stations.Data> datas) {
        this.stations = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows.
        return stations == null ? 0 : stations.size();
    }

    /**
     * The station must already be inserted into the list at pos. This method only tells the view.
     */
    public void insertItem(int pos) {
        notifyItemInserted(pos);
    }

    /**
     * Removing before notifying keeps the count correct for the view. A null list or bad index
     * throws.
     */
    public void removeItem(int pos) {
        stations.remove(pos);
        notifyItemRemoved(pos);
    }

    public Object getItem(int position) {
        // Null is returned only when there is no list.
        return stations == null ? null : stations.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull StationViewHolder holder, int position) {
        Stations.Data data = stations.get(position);
        // For a null entry the recycled row keeps whatever text it had before.
        if (data == null)
            return;
        holder.tvTitle.setText(data.getStationName());
        // The distance is shown exactly as the entry provides it, with "距离您" prepended and no unit
        // added here.
        holder.tvDistance.setText("距离您" + data.getDistance());
    }

    @NonNull
    @Override
    public StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recyclerview_mall_search, parent, false);
        return new StationViewHolder(view, listener);
    }

    class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView tvTitle;
        AppCompatTextView tvDistance;

        public StationViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.id_tv_title);
            tvDistance = itemView.findViewById(R.id.id_tv_distance);
            // Reassigns the adapter's field from the value onCreateViewHolder took from that same
            // field, which leaves it unchanged.
            StationAdapter.this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter's current listener is checked on each click, so rows created before
            // setOnItemClickListener still report clicks.
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
