/*
 * Shows a points history: each row gets an icon chosen by the entry's type code, a remark title, a
 * signed value and a date or description line. The type string given to the constructor switches
 * between two layouts. In the "integral_info" mode the second line is a formatted creation time
 * and every value is blue. In the other mode it is the description and the first two values are
 * grey. setData replaces the list without notifying, so the caller must request a redraw.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.PointsInfoBean;

import java.util.List;

import app.util2.Logger2;
import com.zalvolio.sitech.util.DateUtils;

public class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.PointsViewHolder> {

    private Context context;
    private List<PointsInfoBean.PointsDataBean.PointsListBean> pointsList;
    private String type = "";

    public class PointsViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView = null;
        public TextView titleView = null;
        public TextView dateView = null;
        public TextView valueView = null;
        public PointsInfoBean.PointsDataBean.PointsListBean pointsBean = null;

        public PointsViewHolder(View rootView, int type) {
            super(rootView);

            iconView = rootView.findViewById(R.id.id_integral_icon);
            titleView = rootView.findViewById(R.id.id_integral_title);
            dateView = rootView.findViewById(R.id.id_integral_date_time);
            valueView = rootView.findViewById(R.id.id_integral_value);
        }
    }

    public PointsAdapter(Context context, String type, List<PointsInfoBean.PointsDataBean.PointsListBean> dataList) {
        this.context = context;
        this.type = type;
        this.pointsList = dataList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return pointsList != null ? pointsList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull PointsViewHolder holder, int position) {
        holder.pointsBean = pointsList.get(position);

        ((RequestBuilder) Glide.with(context).load(getIconResId(holder.pointsBean.getIntegralType())).dontAnimate()).into(holder.iconView);
        holder.titleView.setText(holder.pointsBean.getRemark());
        try {
            // Positive values get a plus sign: "5" shows "+5", while "0" and "-3" show as they
            // are. Text that is not an integer is logged and shown raw.
            holder.valueView.setText(Integer.parseInt(holder.pointsBean.getIntegral()) > 0 ? ("+" + holder.pointsBean.getIntegral()) : holder.pointsBean.getIntegral());
        } catch (Exception nfe) {
            Logger2.error(nfe);
            holder.valueView.setText(holder.pointsBean.getIntegral());
        }

        if ("integral_info".equalsIgnoreCase(this.type)) {
            // createTime must be a numeric string here; unlike the value parse above, a parse
            // failure here is not caught.
            holder.dateView.setText(DateUtils.formatDate(Long.valueOf(holder.pointsBean.getCreateTime()).longValue(), "yyyy-MM-dd HH:mm:ss"));
            holder.valueView.setTextColor(Color.parseColor("#518FF3"));
        } else {
            holder.dateView.setText(holder.pointsBean.getDesc());
            // In this mode the first two rows (positions 0 and 1) use the grey colour; every later
            // row uses the blue one.
            if (position < 2) {
                holder.valueView.setTextColor(Color.parseColor("#B5B5B5"));
            } else {
                holder.valueView.setTextColor(Color.parseColor("#518FF3"));
            }
        }
    }

    @NonNull
    @Override
    public PointsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral_info, parent, false);
        return new PointsViewHolder(view, viewType);
    }

    public void setData(List<PointsInfoBean.PointsDataBean.PointsListBean> dataList) {
        this.pointsList = dataList;
    }

    /**
     * Maps a type code to an icon: "0" and "21" share one icon, and any code not listed falls back
     * to the default icon.
     */
    private int getIconResId(String type){
        switch (type) {
            case "0":
            case "21":
                return R.drawable.icon_integral_register_account;
            case "22":
                return R.drawable.icon_integral_add_info;
            case "23":
                return R.drawable.icon_integral_bind_email;
            case "25":
                return R.drawable.icon_integral_write_bbs;
            case "26":
                return R.drawable.icon_integral_rate;
            case "27":
                return R.drawable.icon_integral_click_good;
            case "28":
                return R.drawable.icon_integral_feedback;
        }
        return R.drawable.icon_integral_signup;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }
}
