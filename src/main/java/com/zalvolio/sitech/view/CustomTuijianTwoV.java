/*
 * Binds one AdvV2 to a tile with an image, a title and a click handler. The layout holds two image
 * views, a plain one and a round one. setData shows one of them, hides the other and loads the
 * ad's image with Glide into the visible one. Tapping the tile's root layout passes this view's
 * context and the bound ad to AdvJumpHelper.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;
import com.zalvolio.sitech.util.AdvJumpHelper;

public class CustomTuijianTwoV extends LinearLayout {
    private Context context;
    private TextView titleView;
    private ImageView imageView;
    private LinearLayout rootLayout;
    private RoundImageView roundImageView;

    /**
     * Read only inside setData, so it must be set before setData to choose the image view. A later
     * change takes effect on the next setData.
     */
    public void setRound(boolean round) {
        isRound = round;
    }

    private boolean isRound = false;


    public CustomTuijianTwoV(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.custom_tuijian_two_v, this);
        this.imageView = root.findViewById(R.id.id_iv_img);
        this.titleView = root.findViewById(R.id.id_tv_title);
        // The title starts hidden. setData sets its text but never changes its visibility.
        this.titleView.setVisibility(View.GONE);
        rootLayout = root.findViewById(R.id.id_llayout_root);
        roundImageView = root.findViewById(R.id.id_iv_img_round);
    }

    private void onAdvClick(AdvV2 adv, View view) {
        AdvJumpHelper.handleAdvJump(this.context, adv);
    }

    /**
     * A null ad returns before any view is touched. Each call replaces the click listener, so a
     * tap always opens the last ad passed in.
     */
    public void setData(AdvV2 adv) {
        if (adv == null) return;
        if (isRound) {
            imageView.setVisibility(GONE);
            roundImageView.setVisibility(VISIBLE);
            // The value of getAdCode() is what Glide loads as the image source.
            Glide.with(this.context).load(adv.getAdCode()).into(roundImageView);

        } else {
            imageView.setVisibility(VISIBLE);
            roundImageView.setVisibility(GONE);
            Glide.with(this.context).load(adv.getAdCode()).into(this.imageView);
        }
        this.titleView.setText(adv.getAdName());
        this.rootLayout.setOnClickListener(v -> onAdvClick(adv, v));
    }

    public CustomTuijianTwoV(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomTuijianTwoV(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomTuijianTwoV(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}
