/*
 * Shows a list of image paths in a swipeable pager with zoomable pages, and saves the page being
 * viewed to external storage. showImages must be called first: it stores the activity and path
 * list that the inner adapter reads, installs the adapter, and tracks the selected page in
 * currentPosition. For each page, the adapter loads the image through Glide for display and also
 * loads a separate bitmap into bitmapCache, keyed by position. A click on the save layout starts a
 * background thread that writes the cached bitmap for currentPosition as a JPEG, registers it with
 * MediaStore and broadcasts a media scan.
 */
package com.zalvolio.sitech.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.photoview.PhotoView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * 获取聊天附件点击view
 */
public class CommonImageDetailLayout extends RelativeLayout {
    /**
     * Set only by showImages. It is used for Glide loads, for the screen width in adjustImageSize
     * and for the final scan broadcast, so pages cannot be built or saved before showImages runs.
     */
    private Activity activity;
    List<String> imagePaths;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    private ViewPager viewPager;
    private View.OnClickListener imageClickListener;
    /**
     * The page the save button acts on. It stays 0 unless showImages receives an initPosition
     * other than -1, and after that it follows onPageSelected.
     */
    private int currentPosition;
    /**
     * 图片保存布局
     */
    private FrameLayout saveLayout;

    public CommonImageDetailLayout(Context context) {
        super(context);
        initView(context);
    }

    public CommonImageDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonImageDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // All three constructors call this, so the pager and save layout are bound before any
        // public method can run.
        inflate(context, R.layout.layout_common_image_detail, this);
        viewPager = findViewById(R.id.vp_message_detail_image);
        saveLayout = findViewById(R.id.layout_message_detail_save);
    }

    private boolean isGifPath(String path) {
        // Only an exact ".gif" or ".GIF" suffix counts. A path ending in ".Gif" takes the non-GIF
        // branch.
        return path.endsWith(".gif") || path.endsWith(".GIF");
    }

    public void showImages(Activity activity, List<String> imagePaths, int initPosition, boolean isLocal) {
        this.imagePaths = imagePaths;
        this.activity = activity;
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();
        // The adapter is installed before setCurrentItem, because the pager can only move to a
        // page the adapter reports through getCount.
        viewPager.setAdapter(imagePagerAdapter);
        // -1 means no initial page, so the pager stays on page 0 and currentPosition keeps its
        // value.
        if (initPosition != -1) {
            viewPager.setCurrentItem(initPosition);
            // the page change listener is not yet set, so track the initial page here
            currentPosition = initPosition;
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        saveLayout.setOnClickListener(this::onSaveClick);
    }

    /**
     * The listener is attached in instantiateItem only when a page is created. Pages built before
     * this call never receive it.
     */
    public void setOnImageClickListener(OnClickListener listener) {
        imageClickListener = listener;
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count comes straight from the list passed to showImages, and the adapter is not
            // notified if that list changes afterwards.
            return imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView imageView = new PhotoView(activity);
            String path = imagePaths.get(position);
            // Decodes the file synchronously, only to learn its dimensions for sizing. A path that
            // is not a decodable local file gives null, and the view then keeps its default size.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                // Posted so it runs after container.addView below; until then the view has no
                // layout params for adjustImageSize to edit.
                imageView.post(() -> adjustImageSize(imageView, bitmap));
            }
            if (isGifPath(path)) {
                // Animated display for GIFs. The second, bitmap-only load fills the cache, so
                // saving a GIF stores a single still frame.
                Glide.with(activity).asGif().load(path).listener(null).into(imageView);

                Glide.with(activity).asBitmap().load(path).listener(null).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // position is captured per page, so each callback fills the cache entry
                        // for its own page even if it arrives after the user has swiped away.
                        bitmapCache.put(position, resource);
                    }
                });
            } else {
                Glide.with(activity).load(path).listener(null).into(imageView);

                Glide.with(activity).asBitmap().load(path).listener(null).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        bitmapCache.put(position, resource);
                    }
                });
            }
            if (imageClickListener != null) {
                imageView.setOnClickListener(imageClickListener);
            }
            container.addView(imageView);
            return imageView;
        }

        private void adjustImageSize(PhotoView imageView, Bitmap bitmap) {
            int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Fits the image to the screen width and keeps its aspect ratio. For example, a screen
            // 1080 wide and a 540×960 bitmap give a scale of 2.0, so the view becomes 1080×1920.
            float multipleScale = ((float) screenWidth) / bitmap.getWidth();
            params.height = (int) (multipleScale * bitmap.getHeight());
            params.width = screenWidth;
            imageView.setLayoutParams(params);
        }

        @Override
        public void destroyItem(ViewGroup container, int i, Object object) {
            // Only the view is removed. The cached bitmap for that position stays, so the page can
            // still be saved if it is selected again.
            container.removeView((View) object);
        }
    }

    private void onSaveClick(View view) {
        // File writing and JPEG compression run off the UI thread.
        new Thread(() -> {
            saveImage();
        }).start();
    }

    private void saveImage() {
        File dir = new File(Environment.getExternalStorageDirectory(), "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name comes from the current millisecond, so saving the same page twice produces two
        // separate files.
        String imageName = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, imageName);
        Bitmap bitmap = bitmapCache.get(currentPosition);
        // If the page's bitmap has not arrived yet, the method returns before any file is opened,
        // and no toast is shown.
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. A GIF is stored as a JPEG of one frame.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Also inserts a copy into the system image store. A failure is only logged, and the
            // scan broadcasts and the toast still follow.
            MediaStore.Images.Media.insertImage(getContext().getContentResolver(), file.getAbsolutePath(), imageName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Requests a scan of the whole "image" directory. notifyImageSaved then requests a scan of
        // the single new file.
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dir)));
        notifyImageSaved(file.getPath());
    }

    private void notifyImageSaved(String path) {
        ToastUtils.showToastMessage(getContext(), "图片保存成功");
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }
}
