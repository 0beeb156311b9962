/*
 * Shows a list of ads, each as an icon and a title, and opens the ad's target when its row is
 * tapped. The adapter only reads the list it is given, and it creates one kind of holder. Glide
 * loads each icon from the ad's code value, and AdvJumpHelper handles the tap.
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
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;
import com.zalvolio.sitech.util.AdvJumpHelper;

import java.util.List;

/**
 * 带图标的广告列表
 */
public class AdvIconAdapter extends RecyclerView.Adapter {
    private List<AdvV2> advList;

    private Context context;

    public AdvIconAdapter(Context mContext, List<AdvV2> dataList) {
        this.context = mContext;
        this.advList = dataList;
    }

    /**
     * The click handler takes the context that was given to the constructor and hands it, with the
     * ad, to AdvJumpHelper. The tapped view is passed in but not used.
     */
    private void onAdClick(AdvV2 advV2, View v) {
        AdvJumpHelper.handleAdvJump(context, advV2);
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return advList == null ? 0 : advList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdvV2 advV2 = advList.get(position);
        // A null entry is skipped. Its holder then keeps the image, title and listener from its
        // last bind.
        if (advV2 == null) {
            return;
        }
        if (holder instanceof IconViewHolder) {
            // The ad code is used as Glide's load source. dontAnimate stops a fade-in when a
            // recycled row shows a new image.
            Glide.with(context)
                    .load(advV2.getAdCode())
                    .fitCenter()
                    .dontAnimate().into(((IconViewHolder) holder).icon);
            ((IconViewHolder) holder).title.setText(advV2.getAdName());
            ((IconViewHolder) holder).layoutRoot.setOnClickListener(v -> {
                // The lambda captures this row's ad. A recycled holder gets a new listener on each
                // bind, so it always opens the ad it now shows.
                onAdClick(advV2, v);
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false, so the RecyclerView adds the view to the
        // list itself and the parent's layout params still apply.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_icon_item, parent, false);
        return new IconViewHolder(view);
    }

    private class IconViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutRoot;
        ImageView icon;
        TextView title;

        public IconViewHolder(View itemView) {
            super(itemView);
            layoutRoot = itemView.findViewById(R.id.id_llayout_root);
            icon = itemView.findViewById(R.id.iv);
            title = itemView.findViewById(R.id.id_tv_title);
        }
    }
}
