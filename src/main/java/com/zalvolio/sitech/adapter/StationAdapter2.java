/*
 * Shows Stations.Data entries as rows with a station name and a distance line, and reports taps by
 * layout position to an optional StationClickListener. The list is kept by reference, so removeAt
 * edits the caller's list and notifyInsertedAt expects the item to be inserted already.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Stations;

import java.util.List;

/**
 * description: 自定义目的地的地址selector使用的adapter
 */
public class StationAdapter2 extends RecyclerView.Adapter<StationAdapter2.StationViewHolder> {

    private List<Stations.Data> datas;
    private LayoutInflater inflater;

    public interface StationClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private StationClickListener listener;

    class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView titleView;
        AppCompatTextView distanceView;

        public StationViewHolder(View itemView, StationClickListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.id_tv_title);
            distanceView = itemView.findViewById(R.id.id_tv_distance);
            // Writes the listener passed at creation back into the adapter's field; onClick then
            // reads that field, so whichever listener was stored last is the one called.
            StationAdapter2.this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }


    public StationAdapter2(Context context, List<Stations.Data> datas) {
        this.context = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }


    public void updateData(List<Stations.Data> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.datas == null ? 0 : this.datas.size();
    }

    public void notifyInsertedAt(int pos) {
        notifyItemInserted(pos);
    }

    /**
     * Removes from the shared list and animates the change; pos must be a valid index of a
     * non-null list.
     */
    public void removeAt(int pos) {
        this.datas.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Returns Object, so callers must cast the result to Stations.Data; the result is null only
     * when the list itself is null.
     */
    public Object getItem(int position) {
        return this.datas == null ? null : this.datas.get(position);
    }


    @Override
    public void onBindViewHolder(final StationViewHolder holder, int position) {
        Stations.Data data = datas.get(position);
        // A null entry keeps the recycled holder's previous texts.
        if (data == null) return;
        holder.titleView.setText(data.getStationName());
        // The distance value is appended unchanged to a fixed prefix; no unit or rounding is added
        // here.
        holder.distanceView.setText("距离您" + data.getDistance());
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recyclerview_custom_destination, parent, false);
        return new StationViewHolder(view, listener);
    }

    public void setOnStationClickListener(StationClickListener listener) {
        this.listener = listener;
    }
}
