/*
 * Renders emoji entries as image cells for a SquaredRecyclersLayout grid. Each holder looks up its
 * image view once. Every bind then loads the entry's drawable with Glide and attaches the entry's
 * click handler.
 */
package com.zalvolio.sitech.view.chat.common.emojilayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.view.chat.common.SquaredRecyclersLayout;

public class EmojiAdapter2 extends SquaredRecyclersLayout.SquaredItemAdapter<EmojiAdapter2.EmojiViewHolder, EmojiItem> {

    @Override
    protected void onBindItem(EmojiViewHolder holder, EmojiItem emojiViewModel, int position) {
        Glide.with(activity).load(emojiViewModel.resId).dontAnimate().into(holder.emojiImage);
        // Both the cell and its image get the same listener, so a tap anywhere in the cell fires
        // it. Setting it on every bind replaces the listener a recycled holder kept from its
        // previous item.
        holder.itemView.setOnClickListener(emojiViewModel.clickListener);
        holder.emojiImage.setOnClickListener(emojiViewModel.clickListener);
    }

    @NonNull
    @Override
    public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is still passed
        // so the layout params in item_emoji are resolved.
        return new EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji, parent, false));
    }

    final class EmojiViewHolder extends RecyclerView.ViewHolder {

        ImageView emojiImage;

        private EmojiViewHolder(View itemView) {
            super(itemView);
            emojiImage = itemView.findViewById(R.id.iv_item_emoji);
        }
    }

}
