package com.zalvolio.sitech.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;

import callback.ResultCallback;

import engine.ImageLoader;

import target.LoadTarget;

import tools.ContextUtils;

import transition.Transition;

public class GlideImageLoader implements ImageLoader {

    // 单例
    private static GlideImageLoader instance;

    public static GlideImageLoader getInstance() {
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
    public void clearMemory(Context context) {
        Glide.E(context).R();
    }

    @Override
    public void clearDiskCache(Context context) {
        Glide.E(context).T();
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
    @Override
    public void loadBitmap(@NonNull Context context, @NonNull String url,
                           int maxWidth, int maxHeight,
                           ResultCallback<Bitmap> callback) {
        if (!ContextUtils.isAlive(context)) {
            return;
        }
        Glide.E(context).u().v0(maxWidth, maxHeight).q(url)
                .h1(new LoadTarget<Bitmap>() {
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
    public void displayRoundedImage(@NonNull Context context, @NonNull String url, @NonNull ImageView into) {
        if (!ContextUtils.isAlive(context)) {
            return;
        }
        Glide.E(context).u()
                .q(url)
                .v0(180, 180)
                .F0(0.5f)
                .O0(new com.bumptech.glide.load.resource.bitmap.l_2(),
                        new com.bumptech.glide.load.resource.bitmap.c0_2(8))
                .w0(R.drawable.ps_image_placeholder)
                .k1(into);
    }

    /**
     * 加载缩略图
     *
     * @param context
     * @param url
     * @param imageView
     */
    @Override
    public void displayThumbnail(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ContextUtils.isAlive(context)) {
            return;
        }
        Glide.E(context).q(url)
                .v0(200, 200)
                .h()
                .w0(R.drawable.ps_image_placeholder)
                .k1(imageView);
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
        if (!ContextUtils.isAlive(context)) {
            return;
        }
        Glide.E(context).q(url).k1(imageView);
    }
}
