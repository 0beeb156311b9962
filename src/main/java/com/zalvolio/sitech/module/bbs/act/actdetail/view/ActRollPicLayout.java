/*
 * Swipeable gallery of local picture files with a "current/total" counter. setData stores the
 * activity and the list, installs PicPagerAdapter, and updates the counter whenever a page is
 * selected. The adapter reads pics and activity, so setData must run before any page is created.
 * Each page is a PhotoView that Glide loads from the file, as an animated GIF when the name ends
 * in a GIF extension. The file is also decoded to a Bitmap, used only for its dimensions, to size
 * the view to the screen width.
 */
package com.zalvolio.sitech.module.bbs.act.actdetail.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.photoview.PhotoView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.PicBean;

import java.util.ArrayList;

public class ActRollPicLayout extends RelativeLayout {
    private ViewPager viewPager;
    private TextView numberText;

    private Activity activity;
    private ArrayList<PicBean> pics;

    public ActRollPicLayout(Context context) {
        super(context);
        initView(context);
    }

    public ActRollPicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActRollPicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        inflate(context, R.layout.layout_act_roll_pic,this);

        viewPager = findViewById(R.id.vp_act_roll_pic_image);
        numberText = findViewById(R.id.tv_act_roll_pic_number);
    }

    /**
     * 判断此文件名是否为GIF文件
     */
    private boolean isGif(String imgFileName) {
        // Only the all-lowercase and all-uppercase extensions match, so a name ending in ".Gif"
        // takes the plain load path.
        return imgFileName.endsWith(".gif") || imgFileName.endsWith(".GIF");
    }

    class PicPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the PhotoView returned by instantiateItem, because isViewFromObject
            // compares the view itself.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(activity);
            String picFile = pics.get(position).getFileUrl();
            // decodeFile takes a filesystem path and returns null if the file cannot be decoded.
            // In that case the view keeps its default size and only the Glide load applies.
            Bitmap bitmap = BitmapFactory.decodeFile(picFile);
            if (bitmap != null) {
                // Posting defers the resize until the view has been added to the container below
                // and has layout params to modify.
                photoView.post(()->adjustImageSize(photoView,bitmap));
            }

          // GIF files go through the asGif chain; everything else uses the plain load.
          if (isGif(picFile)){
                Glide.with(activity)
                        .asGif()
                        .load(picFile)
                        .listener(null)
                        .into(photoView);
            }else {
              Glide.with(activity)
                      .load(picFile)
                      .listener(null)
                      .into(photoView);
          }



            container.addView(photoView);
            return photoView;
        }

        private void adjustImageSize(PhotoView photoView, Bitmap bitmap) {
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            // A 1080 px wide screen and a 540×900 bitmap give a scale of 2.0, so the view becomes
            // 1080×1800.
            float scale = width / (float) bitmap.getWidth();
            ViewGroup.LayoutParams params = photoView.getLayoutParams();
            params.height = (int) (scale * bitmap.getHeight());
            params.width = width;
            photoView.setLayoutParams(params);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    public void setData(Activity activity, ArrayList<PicBean> picList) {
        this.activity = activity;
        this.pics = picList;
        numberText.setText("1" + "/" + picList.size());
        PicPagerAdapter picPagerAdapter = new PicPagerAdapter();
        viewPager.setAdapter(picPagerAdapter);
        // This replaces any listener set by an earlier call. The page position is zero-based, so 1
        // is added for the counter.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                numberText.setText(String.valueOf((position + 1) + "/" + picList.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        picPagerAdapter.notifyDataSetChanged();
    }
}
