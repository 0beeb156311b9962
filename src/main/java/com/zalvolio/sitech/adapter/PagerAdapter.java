/*
 * Shows an advertisement banner in a ViewPager, with one rounded image per AdvV2 entry, built
 * fresh on each instantiateItem and removed by destroyItem. Each image takes the full screen
 * width, and its height is scaled to a fixed banner ratio. Glide loads the picture from the
 * entry's ad code, and a tap hands the entry to AdvJumpHelper.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;
import com.zalvolio.sitech.util.AdvJumpHelper;
import com.zalvolio.sitech.view.RoundImageView;
import com.zalvolio.sitech.util.ScreenUtils;

import java.util.List;

public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    public static int defaultAdWidth = 120;
    private List<AdvV2> ads;
    private Context context;

    public PagerAdapter(Context context, List<AdvV2> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public int getCount() {
        return ads == null ? 0 : ads.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ScreenUtils.getScreenWidth(context);
        // The height keeps a 357:159 ratio using integer division. For a 1080-pixel screen, 1080 *
        // 159 = 171720, and 171720 / 357 = 481.
        params.height = params.width * 159 / 357;
        params.gravity = Gravity.CENTER;
        RoundImageView itemView = new RoundImageView(container.getContext());
        itemView.setLayoutParams(params);
        itemView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(itemView);

        // The url stays empty when the entry is null, so getAdCode is never called on a null
        // entry.
        String url = "";
        if (ads != null && ads.get(position) != null) {
            url = ads.get(position).getAdCode();
        }

        Glide.with(context)
                .load(url)
                .dontAnimate()
                .into(itemView);

        AdvV2 adv = ads.get(position);
        // The lambda captures this position's entry, so each page opens its own advertisement.
        itemView.setOnClickListener(view -> onAdClick(adv, view));
        return itemView;
    }

    private void onAdClick(AdvV2 adv, View view) {
        AdvJumpHelper.handleAdvJump(context, adv);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page key is the image view itself, so it is removed directly instead of being looked
        // up by position.
        container.removeView((View) object);
    }
}
