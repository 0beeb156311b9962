/*
 * Shows a swipeable full-screen gallery of image messages, with save and download-original
 * buttons. showImages must run first. It stores the activity and message list that the pager
 * adapter, saving and the original button all read, then installs the adapter and wires the page
 * listener and save button. Each page the adapter builds records a bitmap for its position in the
 * bitmaps map, and saveImage later writes the bitmap for currentPosition to external storage as a
 * JPEG. When an original finishes downloading, the adapter is told to rebuild every page so the
 * new local path is used, and the original button is re-evaluated.
 */
package com.zalvolio.sitech.view.chat.messagelist.itemdetaillayout;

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
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.nim.InvalidTypeException;
import com.zalvolio.sitech.model.nim.NIMDownloader;
import com.zalvolio.sitech.model.nim.message.contentgetter.NIMImageGetter;
import com.zalvolio.sitech.model.nim.observer.NIMDownloadObserver;
import com.zalvolio.sitech.util.ToastUtils;

import listener.TabClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.StringUtils;

public class TIMImageDetailLayout extends RelativeLayout {

    /**
     * Set by showImages. The adapter uses it as the Glide and PhotoView context and to read the
     * screen width, so no page can be built before that call.
     */
    private Activity activity;

    private ViewPager viewPager;
    /**
     * Created anew on each showImages call; the download callback calls its notifyDataSetChanged.
     */
    private ImagePagerAdapter adapter;

    private FrameLayout saveLayout;
    /**
     * Hidden when the current image has a local path or was sent by the user, and shown with a
     * download listener otherwise.
     */
    private FrameLayout originalLayout;

    private View.OnClickListener itemClickListener;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Bitmap> bitmaps = new HashMap<>();
    /**
     * Set by showImages and onPageSelected. Saving and the original button both act on this index
     * into messages.
     */
    private int currentPosition;

    /**
     * Backing list for the pager: getCount returns its size, so it must be set before the adapter
     * is attached.
     */
    List<IMMessage> messages;

    public TIMImageDetailLayout(Context context) {
        super(context);
        init(context);
    }

    public TIMImageDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TIMImageDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout and looks up the pager and both buttons; the adapter is not created
     * until showImages.
     */
    private void init(Context context) {
        inflate(context, R.layout.layout_tim_image_detail, this);
        viewPager = findViewById(R.id.vp_message_detail_image);
        saveLayout = findViewById(R.id.layout_message_detail_save);
        originalLayout = findViewById(R.id.layout_message_detail_original);
    }

    /**
     * Builds one PhotoView per message and can force all existing pages to be rebuilt after a
     * download.
     */
    class ImagePagerAdapter extends PagerAdapter {

        /**
         * How many more getItemPosition calls should answer POSITION_NONE after
         * notifyDataSetChanged.
         */
        private int pendingRefreshCount = 0;

        private boolean isGifPath(String path) {
            return path.endsWith(".gif") || path.endsWith(".GIF");
        }

        /**
         * Scales the view to the screen width and keeps the bitmap's aspect ratio. For example, a
         * 1080-pixel screen and a 540x960 bitmap give a rate of 2.0, so the view becomes
         * 1080x1920.
         */
        private void resizeView(PhotoView image, Bitmap bitmap) {
            int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams params = image.getLayoutParams();
            int sourceWidth = bitmap.getWidth();
            int sourceHeight = bitmap.getHeight();
            float rate = (float) screenWidth / (float) sourceWidth;
            int destHeight = (int) (rate * sourceHeight);
            params.height = destHeight;
            params.width = screenWidth;
            image.setLayoutParams(params);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        /**
         * While the counter is positive, each call returns POSITION_NONE, which makes ViewPager
         * destroy and re-instantiate that page. Once it reaches zero, the default answer applies
         * again.
         */
        @Override
        public int getItemPosition(Object object) {
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE;
            }

            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(activity);
            if (itemClickListener != null) {
                photoView.setOnClickListener(itemClickListener);
            }
            // Messages the user sent load straight from their local path. Others use the local
            // path when present, else the thumbnail URL.
            final IMMessage message = messages.get(position);
            try {
                NIMImageGetter getter = new NIMImageGetter(message);
                if (getter.isSelfMessage()) {
                    Glide
                            .with(activity)
                            .load(getter.getPath())
                            .listener(null)
                            .into(photoView);
                    // Decodes the same file synchronously so the save button has a bitmap for this
                    // position before Glide finishes.
                    Bitmap bitmap = BitmapFactory.decodeFile(getter.getPath());
                    bitmaps.put(position, bitmap);
                } else {
                    String path = getter.getPath();
                    String url;
                    if (StringUtils.isEmpty(path)) {
                        url = getter.getThumbUrl();
                    } else {
                        url = path;
                    }
                    // decodeFile returns null when url is not a readable local image, such as a
                    // remote thumbnail URL; then no resize is posted.
                    Bitmap bitmap = BitmapFactory.decodeFile(url);
                    if (bitmap != null) {
                        // Deferred with post because the view has no layout params until it is
                        // added to the container below.
                        photoView.post(() -> resizeView(photoView, bitmap));
                    }
                    // GIFs are shown animated with asGif. A second, bitmap-only request fills
                    // bitmaps for this position so the image can be saved.
                    if (isGifPath(url)) {
                        Glide
                                .with(activity)
                                .asGif()
                                .load(url)
                                .listener(null)
                                .into(photoView);
                        Glide
                                .with(activity)
                                .asBitmap()
                                .load(url)
                                .listener(null)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        bitmaps.put(position, resource);
                                    }
                                });
                    } else {
                        // Non-GIF images also get a separate bitmap request whose result replaces
                        // the synchronously decoded entry for this position.
                        Glide
                                .with(activity)
                                .load(url)
                                .listener(null)
                                .into(photoView);
                        Glide
                                .with(activity)
                                .asBitmap()
                                .load(url)
                                .listener(null)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        bitmaps.put(position, resource);
                                    }
                                });

                    }
                }
            } catch (InvalidTypeException e) {
                // On an InvalidTypeException, the empty PhotoView is still added, so the page
                // exists even though it shows nothing.
                e.printStackTrace();
            }
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Arms the counter with the current page count before notifying, so every page
            // ViewPager queries is rebuilt instead of kept.
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Writes the bitmap for currentPosition as a timestamp-named JPEG at quality 100 into an
     * "image" folder on external storage. It then inserts the file into the media store and asks
     * the media scanner to index it. A missing bitmap or a write failure shows the failure toast
     * and returns.
     */
    private void saveImage() {
        try {
            NIMImageGetter imageGetter = new NIMImageGetter(messages.get(currentPosition));
            // 首先保存图片
            File appDir = new File(Environment.getExternalStorageDirectory(), "image");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // The content is always JPEG, so the file always gets a "jpg" extension.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            // Null when the page for this position was never built or its image could not be
            // decoded or loaded yet.
            Bitmap bitmap = bitmaps.get(currentPosition);
            if (bitmap == null) {
                ToastUtils.showToastMessage(getContext(), "图片保存失败");
                return;
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                //通过io流的方式来压缩保存图片
                bitmap
                        .compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showToastMessage(getContext(), "图片保存失败");
                return;
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showToastMessage(getContext(), "图片保存失败");
                return;
            }
            // 把文件插入到系统图库

            try {
                // A failed media-store insert is only logged; the success toast and scanner
                // broadcasts still follow.
                MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 保存图片后发送广播通知更新数据库
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir)));
            ToastUtils.showToastMessage(getContext(), "图片保存成功");
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(file.getPath())));
            activity.sendBroadcast(intent);
        } catch (InvalidTypeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The click listener is set again each time the button is shown. downloadImage reads
     * currentPosition when clicked, so it always targets the page on screen.
     */
    private void updateOriginalButton() {
        try {
            NIMImageGetter imageGetter = new NIMImageGetter(messages.get(currentPosition));
            if (!StringUtils.isEmpty(imageGetter.getPath()) || imageGetter.isSelfMessage()) {
                originalLayout.setVisibility(GONE);
            } else {
                originalLayout.setVisibility(VISIBLE);
                originalLayout.setOnClickListener(new TabClickListener() {
                    @Override
                    protected void onTabClick(View view) {
                        downloadImage(this);
                    }
                });
            }
        } catch (InvalidTypeException e) {
            e.printStackTrace();
        }
    }

    private void saveImageInBackground(TabClickListener listener) {
        // Runs saveImage on a new thread so JPEG compression and file I/O stay off the UI thread.
        Thread thread = new Thread(this::saveImage);
        thread.start();
    }

    private void downloadImage(TabClickListener listener) {
        try {
            // On completion, the adapter rebuilds all pages so they load the downloaded file, and
            // the button is re-evaluated for the current page. Cancellation and failure do
            // nothing.
            NIMDownloader.downloadImage(messages.get(currentPosition), new NIMDownloadObserver.OnStatusChanged() {
                @Override
                public void onDownloaded() {
                    adapter.notifyDataSetChanged();
                    updateOriginalButton();
                }

                @Override
                public void onCanceled() {

                }

                @Override
                public void onFailed() {

                }
            });
        } catch (InvalidTypeException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param position 图片初始显示的位置
     */
    public void showImages(Activity activity, List<IMMessage> messages, int position) {
        // The list and activity are stored before setAdapter, because attaching the adapter makes
        // the pager call getCount and build pages.
        this.messages = messages;
        this.activity = activity;
        adapter = new ImagePagerAdapter();

        viewPager.setAdapter(adapter);
        // An out-of-range position, such as the -1 used for a single image, leaves the pager on
        // its first page and currentPosition at its prior value (0 on a new layout).
        if (position >= 0 && position < messages.size()) {
            currentPosition = position;
            viewPager.setCurrentItem(position);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with the visible page so save and download act on
                // it.
                currentPosition = position;
                updateOriginalButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is attached after setCurrentItem, so the initial page is never reported
        // through it; the button is evaluated here for that page instead.
        updateOriginalButton();
        saveLayout.setOnClickListener(new TabClickListener() {
            @Override
            protected void onTabClick(View view) {
                saveImageInBackground(this);
            }
        });
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }
}
