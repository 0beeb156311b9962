/*
 * Image engine for the picture-selector library, backed by Glide. Each load method first checks
 * the context with ActivityCompatHelper.assertValidRequest and returns silently if the check
 * fails, then starts a Glide request into an ImageView or, for loadBitmap, into a callback. Grid
 * thumbnails and album covers are decoded at small fixed sizes, while the generic loaders take the
 * full image or caller-given bounds. One shared instance is handed out by getInstance, and
 * pauseRequests and resumeRequests stop and restart the Glide requests tied to a context.
 */
package com.zalvolio.sitech.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.utils.ActivityCompatHelper;
import com.zalvolio.sitech.R;

public class GlideImageLoader implements ImageEngine {

    // 单例
    private static GlideImageLoader instance;

    public static GlideImageLoader getInstance() {
        // Double-checked creation: the unsynchronized check skips locking once the instance
        // exists, and the inner check stops two threads that both passed the first check from each
        // creating an instance.
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    private GlideImageLoader() {
    }

    @Override
    public void pauseRequests(Context context) {
        // Glide.with(context) resolves the request manager for that context, so only requests
        // started through the same context are paused.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    /**
     * Load image to bitmap.
     *
     * @param context   app context.
     * @param url       image url.
     * @param maxWidth  resize width.
     * @param maxHeight resize height.
     * @param callback  receives the bitmap, or null on failure.
     */
    public void loadBitmap(@NonNull Context context, @NonNull String url,
                           int maxWidth, int maxHeight,
                           OnCallbackListener<Bitmap> callback) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // The decoded bitmap is limited to maxWidth by maxHeight; a failed load reports null, so
        // callers must handle a null bitmap, and a cleared load reports nothing.
        Glide.with(context).asBitmap().override(maxWidth, maxHeight).load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        if (callback != null) {
                            callback.onCall(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (callback != null) {
                            callback.onCall(null);
                        }
                    }
                });
    }


    /**
     * 将图片渲染到指定的ImageView
     *
     * @param context 上下文
     * @param url     图片路径
     * @param into    ImageView
     */
    @Override
    public void loadAlbumCover(@NonNull Context context, @NonNull String url, @NonNull ImageView into) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // The 180 by 180 target is halved by sizeMultiplier to decode at 90 by 90; center-cropping
        // before rounding puts the 8-pixel corners on the cropped square.
        Glide.with(context).asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(into);
    }

    /**
     * 加载缩略图
     *
     * @param context
     * @param url
     * @param imageView
     */
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Grid cells get a 200 by 200 center-cropped thumbnail, with the library placeholder shown
        // until it loads.
        Glide.with(context).load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    /**
     * 加载图片
     *
     * @param context   上下文
     * @param url       图片路径
     * @param imageView 要渲染的ImageView
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // With no size override, Glide sizes the image to the ImageView.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载指定尺寸的图片
     */
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Same as the loadImage above but bounded by the given size; note that the parameter order
        // puts the ImageView before the url.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }
}
