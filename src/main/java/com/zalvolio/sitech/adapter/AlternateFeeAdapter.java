/*
 * Lists alternate idle-fee entries in the item_fee layout. Each row shows a time slot, a fee and,
 * when a breakdown is present, its charge and service parts. setData replaces the list and
 * refreshes the view, while insertItem and removeItem keep list changes and view animations in
 * step. Row clicks go through the holder to the adapter's listener, which is read at click time
 * and given the row's layout position.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Detail;

import java.util.List;

public class AlternateFeeAdapter extends RecyclerView.Adapter<AlternateFeeAdapter.AlternateFeeViewHolder> {

    private List<Detail.AlternateIdleFee> fees;
    private Context context;
    private LayoutInflater inflater;

    public AlternateFeeAdapter(Context context, List<Detail.AlternateIdleFee> datas) {
        this.context = context;
        fees = datas;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<Detail.AlternateIdleFee> datas) {
        this.fees = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setData(null) clears the view instead of throwing.
        return fees == null ? 0 : fees.size();
    }

    /**
     * This method only notifies the view. The caller must already have added the entry to the list
     * at pos, or the item count and the view disagree.
     */
    public void insertItem(int pos) {
        notifyItemInserted(pos);
    }

    /**
     * The entry is removed before notifying, so getItemCount already returns the smaller size when
     * the view asks. A null list throws here.
     */
    public void removeItem(int pos) {
        fees.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Returns null only when no list is set. An index outside the list throws.
     */
    public Object getItem(int position) {
        return fees == null ? null : fees.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull AlternateFeeViewHolder holder, int position) {
        // The divider is set before the null check, so even a null entry's row gets the right
        // separator. The first row hides it and every later row shows it.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        Detail.AlternateIdleFee data = fees.get(position);
        if (data == null)
            return;
        holder.tvTime.setText(data.getTimeSlot());
        holder.tvPrice.setText(data.getFee());
        if (data.getFeeItem() != null) {
            // For example, chargeFee 1.2 and serviceFee 0.8 give "（电费 1.2元/度 服务费 0.8元/度）".
            holder.tvFeeInfo.setText("（电费 " + data.getFeeItem().getChargeFee() + "元/度 服务费 " + data.getFeeItem().getServiceFee() + "元/度）");
        } else {
            // Cleared explicitly so a recycled row does not keep the previous entry's breakdown.
            holder.tvFeeInfo.setText("");
        }
    }

    @NonNull
    @Override
    public AlternateFeeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_fee, parent, false);
        return new AlternateFeeViewHolder(view, listener);
    }

    class AlternateFeeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View divider;
        AppCompatTextView tvTime;
        AppCompatTextView tvPrice;
        AppCompatTextView tvFeeInfo;

        public AlternateFeeViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            divider = itemView.findViewById(R.id.id_view_line);
            tvTime = itemView.findViewById(R.id.id_tv_time);
            tvPrice = itemView.findViewById(R.id.id_tv_price);
            tvFeeInfo = itemView.findViewById(R.id.id_tv_fee_info);
            // Writes the argument back into the adapter's field. onCreateViewHolder passes that
            // same field, so its value does not change.
            AlternateFeeAdapter.this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This resolves to the adapter's field and is read at click time, so a listener set
            // after the row was created still gets the click.
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
