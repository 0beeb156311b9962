/*
 * Lists nearby users in an UltimateViewAdapter with a load-more footer. Binding fills each data
 * row with avatar, nickname, street, formatted distance and a type icon, and skips the footer. Row
 * clicks go to one NearbyItemClickListener kept on the adapter. The list is replaced with setDatas
 * or edited through insertItem and removeItem.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Condition;
import com.zalvolio.sitech.model.bean.NearbyCurrentv3;
import com.zalvolio.sitech.util.NumberFormatUtils;
import com.zalvolio.sitech.view.CustomHeadView;

import java.util.List;

public class NearbyUserAdapter extends UltimateViewAdapter<NearbyUserAdapter.NearbyViewHolder> {
    public List<NearbyCurrentv3.Info> datas;
    private Context mContext;
    private LayoutInflater inflater;

    public NearbyUserAdapter(Context context, List<NearbyCurrentv3.Info> datas) {
        this.mContext = context;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getAdapterItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Only notifies RecyclerView. The caller must already have added the element to datas at that
     * position so the count matches.
     */
    public void insertItem(int position) {
        notifyItemInserted(position);
    }

    /**
     * Removes before notifying so the count already matches when RecyclerView reacts. Needs
     * non-null datas and an in-range position.
     */
    public void removeItem(int position) {
        datas.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns null only when datas is null; an out-of-range position still throws from List.get.
     */
    public Object getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public NearbyViewHolder newFooterHolder(View view) {
        // The footer wraps the library's custom load-more view; the passed view is not used.
        return new NearbyViewHolder(getCustomLoadMoreView(), listener);
    }

    @Override
    public NearbyViewHolder newHeaderHolder(View view) {
        return null;
    }

    public void onHolderAttached(NearbyViewHolder holder) {
    }

    @Override
    public void onBindViewHolder(NearbyUserAdapter.NearbyViewHolder holder, int position) {

        // footView不做处理
        if (holder.getItemViewType() == 2)
            return;
        // A position equal to datas.size() is the footer slot and has no data, so it is skipped
        // unless it is position 0.
        if (position != 0 && position == datas.size())
            return;
        final NearbyCurrentv3.Info info = datas.get(position);
        if (info == null)
            return;
        holder.avatar.setHeadIcon(mContext, info.getAvatarUrl(), 0);
        holder.name.setText(info.getNickName());
        holder.street.setText(info.getStreet());
        holder.distance.setText(NumberFormatUtils.formatDistance(info.getDistance()));
        // Type 2 picks the person icon and any other value picks the car icon. Both branches set
        // the image so a recycled holder never keeps the old one.
        if(info.getType()==2){
            holder.typeIcon.setImageResource(R.drawable.nearby_type_person);
        }else{
            holder.typeIcon.setImageResource(R.drawable.nearby_type_car);
        }
    }

    @Override
    public NearbyViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_nearby_user_friend, parent, false);
        return new NearbyViewHolder(v, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }


    class NearbyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CustomHeadView avatar;
        AppCompatTextView name;
        AppCompatTextView street;
        AppCompatTextView distance;
        ImageView typeIcon;

        public NearbyViewHolder(View itemView, NearbyItemClickListener listener) {
            super(itemView);
            name = itemView.findViewById(R.id.id_tv_title);
            distance = itemView.findViewById(R.id.id_tv_distance);
            street = itemView.findViewById(R.id.id_tv_street);
            avatar = itemView.findViewById(R.id.id_head);
            typeIcon = itemView.findViewById(R.id.id_iv_type);
            NearbyUserAdapter.this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    private NearbyItemClickListener listener;

    public interface NearbyItemClickListener {
        void onItemClick(View v, int pos);
    }

    public void setOnItemClickListener(NearbyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the list reference and rebinds all rows; null gives zero rows.
     */
    public void setDatas(List<NearbyCurrentv3.Info> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }


    public void onConditionClick(Condition.Content content, final int position) {
    }

}
