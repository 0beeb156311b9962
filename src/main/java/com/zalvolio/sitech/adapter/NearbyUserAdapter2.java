/*
 * Shows nearby users as rows with avatar, nickname, formatted distance and a person or car icon,
 * backed by a list the caller can swap with setDatas or shrink with removeItem. Taps are forwarded
 * with the row's layout position to the registered OnItemClickListener.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Condition;
import com.zalvolio.sitech.model.bean.NearbyCurrent;
import com.zalvolio.sitech.util.NumberFormatUtils;
import com.zalvolio.sitech.view.CustomHeadView;

import java.util.List;

public class NearbyUserAdapter2 extends RecyclerView.Adapter<NearbyUserAdapter2.NearbyUserViewHolder> {
    private List<NearbyCurrent.Info> datas;
    private OnItemClickListener itemClickListener;
    private Context context;
    private LayoutInflater inflater;

    public NearbyUserAdapter2(Context context, List<NearbyCurrent.Info> datas) {
        this.context = context;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDatas(List<NearbyCurrent.Info> listData) {
        this.datas = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; getItem likewise returns null for a null list but still
        // throws for an out-of-range position.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Only notifies, so the caller must already have put the item into the list at this position.
     */
    public void insertItem(int position) {
        notifyItemInserted(position);
    }

    /**
     * Removes from the backing list and animates the removal; the list must be mutable and the
     * position in range.
     */
    public void removeItem(int position) {
        datas.remove(position);
        notifyItemRemoved(position);
    }

    public NearbyCurrent.Info getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public void onBindViewHolder(NearbyUserViewHolder holder, int position) {
        NearbyCurrent.Info data = datas.get(position);
        // A null entry returns before any view is set.
        if (data == null) return;
        holder.headView.setHeadIcon(context, data.getAvatarUrl(), 0);
        holder.titleText.setText(data.getNickName());
        holder.distanceText.setText(NumberFormatUtils.formatDistance(data.getDistance()));
        // Type 2 selects the person icon; any other value, including 0, shows the car icon.
        if (data.getType() == 2) {
            holder.typeIcon.setImageResource(R.drawable.nearby_type_person);
        } else {
            holder.typeIcon.setImageResource(R.drawable.nearby_type_car);
        }
    }

    @Override
    public NearbyUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = inflater.inflate(R.layout.item_nearby_user, viewGroup, false);
        return new NearbyUserViewHolder(v, itemClickListener);
    }

    class NearbyUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CustomHeadView headView;
        AppCompatTextView distanceText;
        AppCompatTextView titleText;
        ImageView typeIcon;

        public NearbyUserViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            titleText = itemView.findViewById(R.id.id_tv_title);
            distanceText = itemView.findViewById(R.id.id_tv_distance);
            headView = itemView.findViewById(R.id.id_head);
            typeIcon = itemView.findViewById(R.id.id_iv_type);
            // The holder has no listener field, so this writes the adapter's own itemClickListener
            // with the value onCreateViewHolder just read from it; onClick reads that same field,
            // so a later setOnItemClickListener reaches every holder.
            itemClickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getLayoutPosition gives the position as currently laid out, which can differ
                // from the adapter position while updates are pending.
                itemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void applyCondition(Condition.Content condition, int distance) {
    }
}
