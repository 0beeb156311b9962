/*
 * Lists purchasable SKUs in a RecyclerView, drawing each row as selected or not from the SKU's own
 * selected flag, with its name and a price line. The adapter may hold a null list, in which case
 * it reports zero rows and getItemAt returns null. Each holder registers itself as its row's click
 * listener and forwards taps, with the row's layout position, to the adapter's listener as it
 * stands at click time.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.EmoneyDetail;
import com.zalvolio.sitech.util.ScreenUtils;

import java.util.List;

public class EmoneyBuyAdapter extends RecyclerView.Adapter<EmoneyBuyAdapter.SkuViewHolder> {

    private List<EmoneyDetail.SkuList> skus;
    private LayoutInflater inflater;
    private OnSkuClickListener listener;
    private Context context;

    public EmoneyBuyAdapter(Context context, List<EmoneyDetail.SkuList> datas) {
        this.context = context;
        this.skus = datas;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list and redraws every row; passing null empties the view.
     */
    public void setSkus(List<EmoneyDetail.SkuList> datas) {
        this.skus = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return skus == null ? 0 : skus.size();
    }

    public void insertItem(int position) {
        // Only notifies: the caller must already have put the item into the list this adapter
        // holds, at this position.
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        // Removes from the caller's own list, so whoever passed it in sees the change; position
        // must be in range.
        skus.remove(position);
        notifyItemRemoved(position);
    }

    public Object getItemAt(int position) {
        return skus == null ? null : skus.get(position);
    }

    @Override
    public void onBindViewHolder(SkuViewHolder holder, int position) {
        EmoneyDetail.SkuList skuList = skus.get(position);
        if (skuList == null) {
            return;
        }

        int bg;
        int textColor;
        // Selection decides three things together: the background drawable, the name color (white
        // or black) and whether the flag icon shows.
        if (skuList.isSelected()) {
            bg = R.drawable.emoney_buy_item_selected_bg;
            textColor = context.getResources().getColor(R.color.white_all);

            holder.flagView.setVisibility(View.VISIBLE);
        } else {
            bg = R.drawable.emoney_buy_item_unselected_bg;
            textColor = context.getResources().getColor(R.color.black);

            int margin = ScreenUtils.dp2px(context, 5);
            holder.flagView.setVisibility(View.GONE);
        }

        holder.rootLayout.setBackgroundResource(bg);
        holder.nameView.setText(skuList.getName());
        holder.nameView.setTextColor(textColor);

        // For a price of 6, this shows the string resource followed by "6元".
        holder.priceView.setText(context.getResources().getString(R.string.emoney_buy_price) + skuList.getPrice() + "元");
    }

    @Override
    public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_emoney_buy, parent, false);
        return new SkuViewHolder(view, listener);
    }

    public void setOnSkuClickListener(OnSkuClickListener listener) {
        this.listener = listener;
    }

    class SkuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView nameView;
        AppCompatTextView priceView;
        RelativeLayout rootLayout, outerLayout;
        AppCompatImageView flagView;

        public SkuViewHolder(View itemView, OnSkuClickListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.id_tv_name);
            priceView = itemView.findViewById(R.id.id_tv_price);
            rootLayout = itemView.findViewById(R.id.id_rl_root);
            outerLayout = itemView.findViewById(R.id.id_rl_outer);
            flagView = itemView.findViewById(R.id.id_iv_flag);

            // Assigns the adapter's listener field from the argument; onCreateViewHolder passes
            // that same field, so the value stays the same.
            EmoneyBuyAdapter.this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Here listener resolves to the adapter's field, not to the constructor argument, so
            // it is read fresh on every tap.
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public interface OnSkuClickListener {
        void onItemClick(View view, int position);
    }
}
