/*
 * Two-page ViewPager adapter showing fixed drawables. One ImageView per drawable is made in the
 * constructor and reused: instantiateItem adds the prebuilt view for a position and returns it as
 * the page key, destroyItem removes that same view, and isViewFromObject matches them by identity.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zalvolio.sitech.R;

import java.util.ArrayList;

public class UpdateMsgAdapter extends PagerAdapter {
    /**
     * The order here sets the page order, and getCount follows this array's length.
     */
    private int[] imageIds = {
            R.drawable.bg_nocar,
            R.drawable.bg_car_empty};
    /**
     * Index i holds the view for imageIds[i].
     */
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    private Context context;

    public UpdateMsgAdapter(Context context) {
        this.context = context;
        for (int i = 0; i < imageIds.length; i++) {
            ImageView image = new ImageView(this.context);
            image.setImageResource(imageIds[i]);
            imageViews.add(image);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageViews.get(position));
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = imageViews.get(position);
        container.addView(image);
        return image;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
