/*
 * Shows a list of balance records in an UltimateRecyclerView. Each row gets a business type name,
 * an order number line, a yyyy-MM-dd date and a signed amount. Headers and footers are never
 * built, since every factory for them returns null. Row taps go to the optional
 * OnRechargeClickListener with the position stored in the row's tag during binding.
 * setRechargeList swaps the list without a redraw, so the caller must notify the adapter
 * afterwards.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.RechargeList;
import com.zalvolio.sitech.util.CalendarUtil;

import java.util.List;

public class RechargeAdapter2 extends UltimateViewAdapter<RechargeAdapter2.RechargeViewHolder> {

    private Activity activity;
    private List<RechargeList.Data> rechargeList;
    /**
     * Read on each tap, so it can be set after the rows exist.
     */
    private OnRechargeClickListener listener = null;

    /**
     * The context must be an Activity. The list must not be null, since getAdapterItemCount() reads its size.
     */
    public RechargeAdapter2(Context context, List<RechargeList.Data> listData) {
        this.activity = (Activity) context;
        this.rechargeList = listData;
        // Ids equal positions (see getItemId).
        setHasStableIds(true);
    }

    @Override
    public RechargeViewHolder onCreateViewHolder(ViewGroup parent) {
        View layoutView = LayoutInflater.from(activity).inflate(R.layout.item_emoney_info, parent, false);
        // RechargeItemViewHolder is the concrete holder, with this adapter as its enclosing
        // instance.
        return new RechargeItemViewHolder(this,layoutView);
    }

    @Override
    public RechargeViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        return rechargeList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RechargeViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(final RechargeViewHolder holder, final int position) {
        RechargeList.Data recharge = rechargeList.get(position);
        // Tagged before the null check, so a tap on a row with a null record still reports its
        // position.
        holder.itemView.setTag(position);
        if (recharge == null) {
            return;
        }
        holder.titleView.setText(recharge.getBizTypeName());
        holder.orderNoView.setText("订单号：" + recharge.getBizId());
        holder.dateView.setText(CalendarUtil.formatDate("yyyy-MM-dd", Long.valueOf(recharge.getCreateTime())));
        String symbol = "";
        // Balance type 1 shows a minus sign and any other value a plus, so num 50 shows as "-50"
        // or "+50".
        if (recharge.getBalanceType() == 1) {
            symbol = "-";
        } else {
            symbol = "+";
        }
        holder.moneyView.setText(symbol + recharge.getNum());
    }

    public void setOnRechargeClickListener(OnRechargeClickListener listener) {
        this.listener = listener;
    }

    public void setRechargeList(List<RechargeList.Data> listData) {
        // No notify here; call notifyDataSetChanged afterwards to show the new list.
        this.rechargeList = listData;
    }

    @Override
    public long generateHeaderId(int position) {
        // All rows share header id 0.
        return 0;
    }

    public interface OnRechargeClickListener {

        void onItemClick(View view, int position);
    }

    public class RechargeViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView orderNoView;
        private TextView dateView;
        private TextView moneyView;

        public RechargeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.id_tv_name);
            orderNoView = itemView.findViewById(R.id.id_tv_orderno);
            dateView = itemView.findViewById(R.id.id_tv_date);
            moneyView = itemView.findViewById(R.id.id_tv_money);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The cast needs the Integer tag set in onBindViewHolder; the item view is the
                // only view registered here.
                listener.onItemClick(view, (int) view.getTag());
            }
        }
    }

}
