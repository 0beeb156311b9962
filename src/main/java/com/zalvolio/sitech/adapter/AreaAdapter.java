/*
 * Shows a list of AreaInfo.Data entries as text rows and keeps one highlighted selection through
 * each item's selected flag. A tap first reports the layout position to the registered
 * AreaItemListener. It then clears every flag, marks the tapped item selected and redraws the
 * whole list, so onBindViewHolder gives that row the selected colour and every other row the
 * normal one. The adapter keeps the caller's list by reference, so removeAt changes that list and
 * notifyInsertedAt expects the item to be inserted already.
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

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {
    private List<AreaInfo.Data> datas;
    private LayoutInflater inflater;

    public interface AreaItemListener{
        void onItemClick(View view,int position);
        void onCleared();
    }

    private Context context;
    private AreaItemListener listener;

    /**
     * This is an inner (non-static) class, so onClick reads the adapter's listener and datas
     * fields at tap time, and a listener set after the holders were created still receives taps.
     */
    class AreaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        AppCompatTextView titleView;

        public AreaViewHolder(View itemView, AreaItemListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.id_tv_content);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener!=null) {
                listener.onItemClick(v,getLayoutPosition());
                try {
                    AreaInfo.Data item = datas.get(getLayoutPosition());
                    clearSelection();
                    item.setSelected(true);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public AreaAdapter(Context context, List<AreaInfo.Data> datas) {
        this.context = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Resets the selected flag on every item; a null list does nothing.
     */
    private void clearSelection(){
        if(datas == null){
            return;
        }
        for(int i =0;i<datas.size();i++){
            datas.get(i).setSelected(false);
        }
    }




    @Override
    public AreaAdapter.AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_area,parent,false);
        AreaViewHolder viewHolder = new AreaViewHolder(view,listener);


        return viewHolder;
    }

    public void setOnAreaItemListener(AreaItemListener listener){
        this.listener = listener;
    }

    /**
     * Swaps in the new list and redraws every row; which row is highlighted then depends only on
     * the flags the new items carry.
     */
    public void updateData(List<AreaInfo.Data> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.datas==null?0:this.datas.size();
    }

    /**
     * Only notifies; the caller must already have inserted the item at pos in the list this
     * adapter holds.
     */
    public void notifyInsertedAt(int pos) {
        notifyItemInserted(pos);
    }

    /**
     * Removes the item from the shared list and animates its removal; the list must be non-null
     * and pos must be within 0..size-1.
     */
    public void removeAt(int pos) {
        this.datas.remove(pos);
        notifyItemRemoved(pos);
    }

    public AreaInfo.Data getItem(int position) {
        return this.datas==null?null:this.datas.get(position);
    }


    /**
     * A null entry returns early and keeps the recycled holder's old text and colour. For example,
     * after a tap on row 2 only that item has isSelected true, so it alone gets the
     * fee_info_item_price colour.
     */
    @Override
    public void onBindViewHolder(final AreaAdapter.AreaViewHolder holder, int position) {
        AreaInfo.Data data = datas.get(position);
        if(data == null) return;
        holder.titleView.setText(data.getAreaName());
        int selectedColor = context.getResources().getColor(R.color.fee_info_item_price);
        int normalColor = context.getResources().getColor(R.color.custom_charge_station_info_view_title);
        if(data.isSelected()){
            holder.titleView.setTextColor(selectedColor);
        }else{
            holder.titleView.setTextColor(normalColor);
        }



    }
}
