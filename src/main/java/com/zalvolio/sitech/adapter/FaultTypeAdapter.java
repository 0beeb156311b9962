/*
 * Shows fault types as rows with a name and a selection icon, and keeps one item selected after
 * each tap on a row's root layout. The selection is stored as a flag on the data items: a tap
 * clears every flag, sets the tapped item's flag and redraws the list, and each bind picks the
 * icon from that flag. Taps on the row view itself go to the listener set through
 * setOnItemClickListener. The list passed in is kept by reference, so setData, removeItemAt and
 * onItemInserted all act on the caller's list.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.FaultTypes;

import java.util.List;

public class FaultTypeAdapter extends RecyclerView.Adapter<FaultTypeAdapter.FaultViewHolder> {

    private Context context;
    /**
     * May be null; getItemCount then reports zero and clearSelection does nothing.
     */
    private List<FaultTypes.Data> dataList;
    private LayoutInflater inflater;
    /**
     * Overwritten on every bind with the item just bound, and read only inside onBindViewHolder.
     */
    private FaultTypes.Data currentData;

    /**
     * item点击接口
     */
    private FaultClickListener itemClickListener;

    public FaultTypeAdapter(Context context, List<FaultTypes.Data> Data) {
        this.context = context;
        this.dataList = Data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public FaultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_fault, parent, false);
        return new FaultViewHolder(view, itemClickListener);
    }

    /**
     * Each entry is reset inside its own try, so an entry that throws, such as a null element, is
     * printed and the loop goes on to the rest.
     */
    private void clearSelection() {
        if (dataList == null) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            try {
                dataList.get(i).setSelected(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBindViewHolder(final FaultViewHolder holder, final int position) {
        FaultTypes.Data data = dataList.get(position);
        currentData = data;
        // A null entry returns early, so a recycled holder keeps the icon and name it showed
        // before.
        if (currentData == null) {
            return;
        }
        if (currentData.isSelected()) {
            holder.selectIcon.setImageResource(R.drawable.fault_selected);
        } else {
            holder.selectIcon.setImageResource(R.drawable.fault_unselected);
        }
        holder.nameView.setText(currentData.getFaultName());//显示名字

        // A tap on the root row makes this item the only one selected, then redraws every icon
        // with a full refresh. The tap uses the holder's current adapter position.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = holder.getAdapterPosition();
                // NO_POSITION means the holder is no longer tied to an item, for example while it
                // is being removed, so the tap is ignored.
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                clearSelection();
                try {
                    dataList.get(current).setSelected(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A full refresh is needed because the previously selected row can be anywhere in
                // the list, and its icon must switch back too.
                notifyDataSetChanged();
            }
        });
    }
    //创建ViewHolder

    class FaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout rootLayout;

        AppCompatImageView selectIcon;
        AppCompatTextView nameView;

        public FaultViewHolder(View itemView, FaultClickListener itemClickListener) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.id_iv_select);
            nameView = itemView.findViewById(R.id.id_tv_name);
            rootLayout = itemView.findViewById(R.id.id_llayout_root);
            FaultTypeAdapter.this.itemClickListener = itemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The layout position is the position on screen, which can differ from the adapter
                // position while updates are pending.
                itemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    public void setOnItemClickListener(FaultClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setData(List<FaultTypes.Data> data) {
        dataList = data;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * item点击监听接口
     */
    public interface FaultClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * 添加一项
     */
    public void onItemInserted(int position) {
        // This only notifies, so the item must already be in the list held here at that position.
        notifyItemInserted(position);
    }

    /**
     * 移除一项
     */
    public void removeItemAt(int position) {
        // The list must be non-null and the position in range. The item is removed before the
        // notify so the count already matches.
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    public Object getItem(int position) {
        // Returns null only when there is no list. A position out of range still throws from
        // List.get.
        return dataList == null ? null : dataList.get(position);
    }
}
