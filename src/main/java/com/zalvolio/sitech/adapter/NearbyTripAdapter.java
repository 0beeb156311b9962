/*
 * Lists nearby trips as start and end address rows in a RecyclerView. The adapter keeps the passed
 * list itself, so removeItem changes the caller's list and insertItem expects the caller to have
 * added the element first. Row taps go through a listener on each row's root view, set in
 * onBindViewHolder, which reports the adapter position at click time.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Condition;
import com.zalvolio.sitech.model.bean.NearbyTrip;

import java.util.List;

public class NearbyTripAdapter extends RecyclerView.Adapter<NearbyTripAdapter.NearbyTripViewHolder> {

    private List<NearbyTrip.Info> trips;

    private Context context;

    private OnItemClickListener listener;

    private LayoutInflater inflater;

    public NearbyTripAdapter(Context context, List<NearbyTrip.Info> trips) {
        this.context = context;
        this.trips = trips;
        this.inflater = LayoutInflater.from(context);
    }

    public void applyCondition(Condition.Content content, int type) {

    }

    /**
     * pos is the adapter position of the row at the time of the click.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list and redraws every row; a null list shows nothing.
     */
    public void setDatas(List<NearbyTrip.Info> datas) {
        this.trips = datas;
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return trips == null ? 0 : trips.size();
    }

    public void insertItem(int pos) {
        notifyItemInserted(pos);
    }

    /**
     * The list must be mutable and pos in range, otherwise remove throws before notifying.
     */
    public void removeItem(int pos) {
        this.trips.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Returns null only when the list is null; an out-of-range pos still throws.
     */
    public NearbyTrip.Info getItem(int pos) {
        return trips == null ? null : this.trips.get(pos);
    }

    @Override
    public void onBindViewHolder(NearbyTripViewHolder holder, int position) {
        final NearbyTrip.Info item = trips.get(position);
        // Null entries are skipped without binding.
        if (item == null) {
            return;
        }
        holder.startAddress.setText("起点：" + item.getStartAdress());
        holder.stopAddress.setText("终点：" + item.getStopAdress());
        holder.root.setOnClickListener(v ->
        {
            // Read at tap time, not bind time, so the position follows later inserts and removals;
            // NO_POSITION means the row is being removed and the tap is dropped.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, pos);
            }
        });
    }

    @Override
    public NearbyTripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_choose_trip, parent, false);
        return new NearbyTripViewHolder(view, this.listener);
    }

    class NearbyTripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView startAddress;
        TextView stopAddress;
        LinearLayout root;

        public NearbyTripViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            startAddress = itemView.findViewById(R.id.id_tv_start_address);
            stopAddress = itemView.findViewById(R.id.id_tv_stop_address);
            root = itemView.findViewById(R.id.id_llayout_root);
            // onCreateViewHolder passes the adapter's own listener, so this write leaves the field
            // unchanged.
            NearbyTripAdapter.this.listener = listener;
        }

        /**
         * Reports the layout position, which can differ from the adapter position while a data
         * change is pending.
         */
        @Override
        public void onClick(View v) {

            if (NearbyTripAdapter.this.listener != null) {
                NearbyTripAdapter.this.listener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
