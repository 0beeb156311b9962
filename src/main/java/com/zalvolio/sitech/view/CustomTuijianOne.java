/*
 * Single recommendation item that loads an ad image through Glide into either a plain or a rounded
 * image view and opens the ad's target when tapped. The round flag picks the image view inside
 * setData, so setRound has to be called before setData to take effect. The title text is filled
 * but stays hidden from inflation onwards.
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

public class CustomTuijianOne extends LinearLayout {

    private Context context;
    private ImageView image;
    private RoundImageView roundImage;
    private TextView titleText;
    private LinearLayout rootLayout;
    /**
     * Read only by setData; changing it later does not swap an image already shown.
     */
    private boolean round = false;

    public CustomTuijianOne(Context context) {
        super(context);
        initView(context);
    }

    public CustomTuijianOne(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomTuijianOne(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomTuijianOne(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.custom_tuijian_one, this);
        image = findViewById(R.id.id_iv_img);
        titleText = findViewById(R.id.id_tv_title);
        rootLayout = findViewById(R.id.id_llayout_root);
        roundImage = findViewById(R.id.id_iv_img_round);
        // Hidden at start, and setData never makes it visible even though it sets the text.
        titleText.setVisibility(GONE);
    }

    /**
     * Passes the stored context and the ad to AdvJumpHelper, which handles the jump.
     */
    private void onAdClick(AdvV2 advV2, View view) {
        AdvJumpHelper.handleAdvJump(context,advV2);
    }

    public void setData(AdvV2 advV2) {
        // A null ad leaves the current image, title and click listener in place.
        if (advV2 != null) {
            if (round) {
                image.setVisibility(GONE);
                roundImage.setVisibility(VISIBLE);
                // The ad code is used as Glide's load source, and the unused image view is hidden
                // so only one shows.
                Glide.with(context).load(advV2.getAdCode()).into(roundImage);
            } else {
                image.setVisibility(VISIBLE);
                roundImage.setVisibility(GONE);
                Glide.with(context).load(advV2.getAdCode()).into(image);
            }
            titleText.setText(advV2.getAdName());
            // Each call replaces the click listener, so a tap always opens the most recently set
            // ad.
            rootLayout.setOnClickListener((View view) -> onAdClick(advV2, view));
        }
    }

    public void setRound(boolean round) {
        this.round = round;
    }
}
