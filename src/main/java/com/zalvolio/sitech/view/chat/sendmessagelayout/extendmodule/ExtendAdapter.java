/*
 * Binds ExtendItem entries to grid cells: each cell is inflated from item_sesson_extend, its icon
 * is loaded through Glide from the item's resource id, and its title and click listener are
 * applied only when present.
 */
package com.zalvolio.sitech.view.chat.sendmessagelayout.extendmodule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.view.chat.common.BaseListAdapter;

import common.StringUtils;

public class ExtendAdapter extends BaseListAdapter<ExtendAdapter.ExtendViewHolder, ExtendItem> {


    @Override
    protected void bindItem(ExtendViewHolder holder, ExtendItem extendItemModel, int position) {
        // Glide takes the int as a resource id and ties the load to the icon view's context.
        Glide.with(holder.iconView.getContext()).load(extendItemModel.iconRes).into(holder.iconView);
        // When StringUtils.isEmpty reports the title empty, setText is skipped and the view keeps
        // its current text.
        if (!StringUtils.isEmpty(extendItemModel.title)) {
            holder.textView.setText(extendItemModel.title);
        }
        if (extendItemModel.clickListener != null) {
            holder.itemView.setOnClickListener(extendItemModel.clickListener);
        }
    }

    @NonNull
    @Override
    public ExtendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; passing parent
        // still lets the layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sesson_extend, parent, false);
        return new ExtendViewHolder(itemView);
    }

    final class ExtendViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView textView;

        private ExtendViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.iv_item_sesson_extend_image);
            textView = itemView.findViewById(R.id.tv_item_sesson_extend_text);
        }
    }
}
