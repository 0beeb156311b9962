/*
 * Binds emoji items into square grid cells. Each cell inflates the big-emoji layout, loads the
 * item's image resource and forwards taps to the item's own listener. onCreateViewHolder builds
 * the cells, and binding happens in the onBindItem hook of SquaredItemAdapter.
 */
package com.zalvolio.sitech.view.chat.common.emojilayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.chat.ChatUtils;
import com.zalvolio.sitech.view.chat.common.SquaredRecyclersLayout;

/**
 * 表情Ａdapter
 */
public class EmojiAdapter extends SquaredRecyclersLayout.SquaredItemAdapter<EmojiAdapter.EmojiViewHolder, EmojiItem> {
    @Override
    protected void onBindItem(EmojiViewHolder emojiViewHolder, EmojiItem emojiViewModel, int i) {
        ChatUtils.loadImageResRaw(activity, emojiViewModel.resId, emojiViewHolder.emojiImage);
        // The same listener goes on the cell root and on the image, so a tap on either reaches it.
        // Rebinding replaces the listener, so a reused cell never keeps the previous emoji's
        // handler.
        emojiViewHolder.itemView.setOnClickListener(emojiViewModel.clickListener);
        emojiViewHolder.emojiImage.setOnClickListener(emojiViewModel.clickListener);
    }

    @Override
    @NonNull
    public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View inflateView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_big_emoji, viewGroup, false);
        return new EmojiViewHolder(inflateView);
    }

    final class EmojiViewHolder extends RecyclerView.ViewHolder {
        ImageView emojiImage;

        private EmojiViewHolder(View itemView) {
            super(itemView);
            emojiImage = itemView.findViewById(R.id.iv_item_emoji);
        }
    }
}
