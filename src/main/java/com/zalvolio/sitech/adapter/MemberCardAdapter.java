/*
 * Shows member-card entries, each made of an icon and a name from item_member_card_info. The icon
 * name in each entry is mapped to a bundled drawable or mipmap by iconResId and loaded through
 * Glide without animation. Binding stores the row index on the container's tag, and a click reads
 * it back and passes it to the registered OnPositionClickListener. setDataList swaps the list
 * without notifying the view, so the caller must refresh it.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.MemberCardItemBean;

import java.util.List;

public class MemberCardAdapter extends RecyclerView.Adapter<MemberCardAdapter.MemberCardViewHolder> {

    private Context context;
    /**
     * Read at bind and count time. A null list gives zero rows.
     */
    private List<MemberCardItemBean.DataBeanX.DataBean> dataList;
    /**
     * Null until setOnItemClickListener is called. Clicks before then are ignored.
     */
    private OnPositionClickListener listener = null;

    public MemberCardAdapter(Context context, List<MemberCardItemBean.DataBeanX.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Maps the icon name to a resource, and unknown names keep the default icon_integral_signup.
     * For example, "ic_path" gives R.drawable.ic_path while any unlisted name gives the default.
     * Some names point to a differently named resource, as "icon_setting" to R.mipmap.ic_setting.
     * A null name throws NullPointerException, because switching on a null String does.
     */
    private int iconResId(String icon) {
        int iconId = R.drawable.icon_integral_signup;
        switch (icon) {
            case "ic_favorite":
                iconId = R.drawable.ic_favorite;
                break;
            case "ic_path":
                iconId = R.drawable.ic_path;
                break;
            case "ic_act":
                iconId = R.drawable.ic_act;
                break;
            case "service_charge":
                iconId = R.mipmap.service_charge;
                break;
            case "service_friend":
                iconId = R.drawable.service_friend;
                break;
            case "service_station":
                iconId = R.drawable.service_station;
                break;
            case "ic_order":
                iconId = R.drawable.ic_order;
                break;
            case "ico_car_manager":
                iconId = R.mipmap.ico_car_manager;
                break;
            case "icon_setting":
                iconId = R.mipmap.ic_setting;
                break;
            case "ico_car_home_select":
                iconId = R.mipmap.ico_car_home_select;
                break;
            case "icon_info_charge":
                iconId = R.drawable.icon_info_charge;
                break;
            case "ico_lbj":
                iconId = R.drawable.ico_lbj;
                break;
            case "service_car_order":
                iconId = R.drawable.service_car_order;
                break;
        }
        return iconId;
    }

    @NonNull
    @Override
    public MemberCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_card_info, parent, false);
        return new MemberCardViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberCardViewHolder holder, int position) {
        holder.item = dataList.get(position);
        ((RequestBuilder) Glide.with(context).load(iconResId(holder.item.getItem_icon())).dontAnimate()).into(holder.icon);
        // The entry is kept on the holder, so the icon, title and click all refer to the same item
        // for this bind.
        holder.title.setText(holder.item.getItem_name());
        // The index is stored on the view so dispatchClick can report it without capturing
        // position in the lambda.
        holder.container.setTag(position);
        holder.container.setOnClickListener(v -> dispatchClick(holder, v));
    }

    private void dispatchClick(@NonNull MemberCardViewHolder holder, View v) {
        if (listener != null) {
            // The tag is set in onBindViewHolder, so the reported index is the one from the most
            // recent bind of this row.
            int position = (int) holder.container.getTag();
            listener.onItemClick(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * No notification is sent. Call notifyDataSetChanged after swapping, or existing rows stay
     * stale.
     */
    public void setDataList(List<MemberCardItemBean.DataBeanX.DataBean> dataList) {
        this.dataList = dataList;
    }

    public void setOnItemClickListener(OnPositionClickListener l) {
        // Read on each click, so replacing the listener takes effect at once for all rows.
        listener = l;
    }

    // Every position gets its own view type.
    @Override
    public int getItemViewType(int position) {
        // Because the type equals the position, the view pool reuses a holder only at the same
        // position. As a result, getItemViewType's value is also what onCreateViewHolder passes on
        // as viewType.
        return position;
    }

    public class MemberCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon = null;
        public TextView title = null;
        public LinearLayout container = null;
        public MemberCardItemBean.DataBeanX.DataBean item = null;

        public MemberCardViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            container = itemView.findViewById(R.id.id_item_member_view);
            icon = itemView.findViewById(R.id.id_item_member_icon);
            title = itemView.findViewById(R.id.id_item_member_text);
        }
    }

    public interface OnPositionClickListener {
        void onItemClick(int position);
    }
}
