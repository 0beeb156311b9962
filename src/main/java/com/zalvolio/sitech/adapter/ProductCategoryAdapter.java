/*
 * Drives a category sidebar whose selection state lives on each ProductCategory.Info. Binding
 * styles a selected item with the selected color, 13sp text, a visible line and a white
 * background, and every other item with 12sp text and the sidebar background. A tap clears every
 * selection flag, marks the tapped item and redraws on the UI thread. It then reports the item's
 * name, id and cover image to the listener. Selection survives updateData only when the new list
 * carries the same selected flags.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ProductCategory;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.TextHighlighter;

import java.util.List;

/**
 * description: 商城分类
 */
public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.CategoryViewHolder> {
    private Context context;
    private List<ProductCategory.Info> dataList;
    private OnCategoryClickListener listener;

    public ProductCategoryAdapter(Context context, List<ProductCategory.Info> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Replaces both the context and the list, then redraws all rows.
     */
    public void updateData(Context context, List<ProductCategory.Info> dataList) {
        this.context = context;
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        final ProductCategory.Info info = dataList.get(position);
        if (info == null) {
            return;
        }
        holder.title.setText(TextHighlighter.format(info.getName()));
        // The default color is overridden below only for the selected item.
        int titleColor = context.getResources().getColor(R.color.mall_classify);
        if (info.isSelected()) {
            titleColor = context.getResources().getColor(R.color.mall_classify_selected);
            holder.line.setVisibility(View.VISIBLE);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.line.setVisibility(View.GONE);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.product_classify_left_bg));
        }
        holder.title.setTextColor(titleColor);

        // The position captured here stays correct because each click ends with a full redraw that
        // rebinds every row.
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_classify, parent, false);
        return new CategoryViewHolder(view);
    }


    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View line;
        LinearLayout titleLayout;

        public CategoryViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.id_tv_title);
            line = v.findViewById(R.id.id_view_line);
            titleLayout = v.findViewById(R.id.id_llayout_title);
        }
    }

    /**
     * Null entries are skipped, so a list with gaps does not throw here.
     */
    private void clearSelection() {
        if (dataList == null) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) != null) {
                dataList.get(i).setSelected(false);
            }
        }
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Selection changes only while a listener is set; with no listener a tap neither highlights
     * nor redraws.
     */
    private void onItemClick(int position, View v) {
        if (listener != null) {
            clearSelection();
            dataList.get(position).setSelected(true);
            ((BaseActivity) context).runOnUiThread(() -> refresh());
            listener.onCategoryClick(dataList.get(position).getName(), dataList.get(position).getId(),
                    dataList.get(position).getMcoverImg());
        }
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(String name, int id, String coverImg);
    }
}
