/*
 * Lists map search results from the AMap services SDK, one title and one distance per row in
 * item_recyclerview_custom_destination. The distance is computed at bind time by MapUtils from a
 * static location held by MapNewActivity, so it reflects that location as it was when the row was
 * last bound. setData, insertItem and removeItem keep list and view in step. Clicks reach the
 * listener with the row's layout position.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.map.MapNewActivity;
import com.zalvolio.sitech.util.MapUtils;

import java.util.List;

/**
 * Lists map search results with their distance from the current location stored in
 * MapNewActivity.currentLocation.
 */
public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.PoiViewHolder> {

    private List<PoiItem> pois;
    private Context context;
    private LayoutInflater inflater;

    public PoiAdapter(Context context, List<PoiItem> datas) {
        this.context = context;
        pois = datas;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<PoiItem> datas) {
        this.pois = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return pois == null ? 0 : pois.size();
    }

    /**
     * Only notifies the view. The caller must already have placed the result in the list at pos.
     */
    public void insertItem(int pos) {
        notifyItemInserted(pos);
    }

    /**
     * The result is removed before notifying so the count already matches. This throws if no list
     * is set.
     */
    public void removeItem(int pos) {
        pois.remove(pos);
        notifyItemRemoved(pos);
    }

    public Object getItem(int position) {
        // Null only when the list itself is null. An index out of range throws.
        return pois == null ? null : pois.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull PoiViewHolder holder, int position) {
        PoiItem item = pois.get(position);
        // A null result leaves the row's texts as the recycled view last showed them.
        if (item == null)
            return;
        holder.tvTitle.setText(item.getTitle());
        // Stays empty when either the current location or the result's coordinates are missing, so
        // the row then reads only "距离您".
        String distance = "";
        if (MapNewActivity.currentLocation != null && item.getLatLonPoint() != null) {
            distance = MapUtils.calculateDistanceText(MapNewActivity.currentLocation.getLatitude(), MapNewActivity.currentLocation.getLongitude(),
                    item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
        }
        // The prefix is always shown, even when no distance could be computed.
        holder.tvDistance.setText("距离您" + distance);
    }

    @NonNull
    @Override
    public PoiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recyclerview_custom_destination, parent, false);
        return new PoiViewHolder(view, listener);
    }

    class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView tvTitle;
        AppCompatTextView tvDistance;

        public PoiViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.id_tv_title);
            tvDistance = itemView.findViewById(R.id.id_tv_distance);
            // The value passed in is the adapter's own field, so this assignment keeps it
            // unchanged.
            PoiAdapter.this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looked up in the adapter at click time, so a listener registered after the rows
            // exist is still called.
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
