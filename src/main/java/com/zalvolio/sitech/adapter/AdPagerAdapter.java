/*
 * Shows a list of AdvV2 adverts as swipeable pages in a ViewPager, one rounded image per page.
 * instantiateItem builds a screen-wide RoundImageView, adds it to the container, loads the
 * advert's getAdCode value through Glide and routes taps to AdvJumpHelper through openAdvert.
 * destroyItem removes that same view, and isViewFromObject matches views to pages because the view
 * itself is the page key.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;
import com.zalvolio.sitech.util.AdvJumpHelper;
import com.zalvolio.sitech.view.RoundImageView;
import com.zalvolio.sitech.util.ScreenUtils;

import java.util.List;

public class AdPagerAdapter extends PagerAdapter {
    private Context context;
    private List<AdvV2> adList;

    public static int DEFAULT_CORNER = 120;

    public AdPagerAdapter(Context ct, List<AdvV2> mlist) {
        context = ct;
        adList = mlist;
    }

    /**
     * 广告跳转统一入口
     */
    private void openAdvert(AdvV2 advert, View v) {
        AdvJumpHelper.handleAdvJump(context, advert);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing rather than failing.
        return adList == null ? 0 : adList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = ScreenUtils.getScreenWidth(context);
        // Height keeps a fixed 159:357 ratio to the screen width, and multiplying before dividing
        // keeps precision. For example, width 1080 gives 1080*159/357 = 481 after integer
        // truncation.
        lp.height = lp.width * 159 / 357;
        lp.gravity = 17;
        ImageView layout = new RoundImageView(container.getContext());
        layout.setLayoutParams(lp);
        layout.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(layout);

        String url = "";
        if (null != adList && null != adList.get(position)) {
            url = adList.get(position).getAdCode();
        }
        Glide
                .with(context)
                .load(url)
                .dontAnimate()
                .into(layout);

        final AdvV2 advert = adList.get(position);
        layout.setOnClickListener(v -> {
            openAdvert(advert, v);
        });
        return layout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
