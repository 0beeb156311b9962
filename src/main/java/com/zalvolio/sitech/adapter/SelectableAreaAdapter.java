/*
 * Lists AreaInfo.Data entries as text rows and tracks one selected entry through each item's
 * selected flag. A tap reports the layout position to the AreaSelectListener, then clears every
 * flag, sets the tapped item's flag and redraws all rows, which onBindViewHolder colours by that
 * flag. The adapter keeps the caller's list by reference. setDatas swaps the list without a redraw
 * and updateData swaps it and redraws. getDatas hands back the same list, so callers can read the
 * selection from it.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.AreaInfo;

import java.util.List;

public class SelectableAreaAdapter extends RecyclerView.Adapter<SelectableAreaAdapter.SelectableAreaViewHolder> {
    private List<AreaInfo.Data> datas;
    private LayoutInflater inflater;

    public interface AreaSelectListener {
        void onItemClick(View view, int position);

        void onCleared();
    }

    private Context context;
    private AreaSelectListener listener;

    /**
     * This is an inner class, so onClick reads the adapter's current listener and datas fields at
     * tap time.
     */
    class SelectableAreaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        AppCompatTextView titleView;

        public SelectableAreaViewHolder(View itemView, AreaSelectListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.id_tv_content);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
                try {
                    clearSelection();
                    datas.get(getLayoutPosition()).setSelected(true);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public SelectableAreaAdapter(Context context, List<AreaInfo.Data> datas) {
        this.context = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Resets every item's selected flag; a null list does nothing.
     */
    private void clearSelection() {
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).setSelected(false);
        }
    }


    @Override
    public SelectableAreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_area, parent, false);

        return new SelectableAreaViewHolder(view, listener);
    }

    public void setOnAreaSelectListener(AreaSelectListener listener) {
        this.listener = listener;
    }

    /**
     * This does not notify; the caller must trigger a redraw, or call updateData instead.
     */
    public void setDatas(List<AreaInfo.Data> aList) {
        this.datas = aList;
    }

    public void updateData(List<AreaInfo.Data> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.datas == null ? 0 : this.datas.size();
    }

    /**
     * Only notifies; the item must already be at pos in the held list.
     */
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

    public AreaInfo.Data getItem(int position) {
        return this.datas == null ? null : this.datas.get(position);
    }


    @Override
    public void onBindViewHolder(final SelectableAreaViewHolder holder, int position) {
        AreaInfo.Data data = datas.get(position);
        if (data == null) return;
        holder.titleView.setText(data.getAreaName());
        int selectedColor = context.getResources().getColor(R.color.fee_info_item_price);
        int normalColor = context.getResources().getColor(R.color.custom_charge_station_info_view_title);
        if (data.isSelected()) {
            holder.titleView.setTextColor(selectedColor);
        } else {
            holder.titleView.setTextColor(normalColor);
        }

    }

    /**
     * Returns the live list, so the adapter sees changes made through it without any notify call.
     */
    public List<AreaInfo.Data> getDatas() {
        return datas;
    }
}
