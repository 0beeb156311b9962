/*
 * Starts a UCrop session for images chosen in the picture selector and supplies UCrop with image
 * loading through Glide. onStartCrop turns the selected media path into an input URI and targets a
 * generated jpg in a Sandbox folder under the app's external files directory. It passes every
 * selected path for multi-image cropping, then launches the crop from the fragment with the
 * caller's request code. The circleCrop flag set in the constructor decides which options
 * buildCropOptions produces.
 */
package com.zalvolio.sitech.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.talririx.library.common.base.XTBaseApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CropEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.io.File;
import java.util.ArrayList;

public class PictureCropEngine implements CropEngine {
    /**
     * 是否圆形裁剪
     */
    private boolean circleCrop = false;

    /**
     * The flag is fixed at construction, so each crop shape needs its own instance.
     */
    public PictureCropEngine(boolean isCircleCrop) {
        this.circleCrop = isCircleCrop;
    }

    @Override
    public void onStartCrop(Fragment fragment, LocalMedia currentLocalMedia, ArrayList<LocalMedia> dataSource, int requestCode) {
        String currentCropPath = currentLocalMedia.getAvailablePath();
        Uri inputUri;
        // Paths accepted by PictureMimeType.isContent or isHasHttp are parsed as URIs as they stand; any other path is
        // treated as a file path and wrapped as a file URI.
        if (PictureMimeType.isContent(currentCropPath)
                || PictureMimeType.isHasHttp(currentCropPath)) {
            inputUri = Uri.parse(currentCropPath);
        } else {
            inputUri = Uri.fromFile(new File(currentCropPath));
        }
        // DateUtils supplies a name with the CROP_ prefix; the .jpg extension is fixed whatever
        // the input type.
        String fileName = com.luck.picture.lib.utils.DateUtils.getCreateFileName("CROP_") + ".jpg";

        Uri destinationUri = Uri.fromFile(
                new File(getCropOutputDir(), fileName));
        UCrop.Options options = buildCropOptions();
        ArrayList<String> dataCropSource = new ArrayList<>();
        // Every selected item's available path is collected in order, so UCrop receives the whole
        // selection and not only the current image.
        for (int i = 0; i < dataSource.size(); i++) {
            LocalMedia media = dataSource.get(i);
            dataCropSource.add(media.getAvailablePath());
        }
        UCrop uCrop = UCrop.of(inputUri, destinationUri, dataCropSource);
        uCrop.withOptions(options);
        uCrop.setImageEngine(new UCropImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                // When the Activity behind the context is finishing or destroyed, the thumbnail
                // request is skipped and the view is left as it is.
                if (!GlideHelper.isContextAlive(context)) {
                    return;
                }
                Glide.with(context).load(url).override(180, 180).into(imageView);
            }

            @Override
            public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, UCropImageEngine.OnCallbackListener<Bitmap> call) {
                // A skipped request never invokes call, so in that case the caller gets neither a
                // bitmap nor null.
                if (!GlideHelper.isContextAlive(context)) {
                    return;
                }
                Glide.with(context).asBitmap().override(maxWidth, maxHeight).load(url).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (call != null) {
                            call.onCall(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load is reported to call as null instead of being dropped.
                        if (call != null) {
                            call.onCall(null);
                        }
                    }
                });
            }

        });
        // Started with the fragment's Activity and the fragment itself, with requestCode passed
        // through unchanged.
        uCrop.start(fragment.getActivity(), fragment, requestCode);
    }

    /**
     * 配制UCrop，可根据需求自定义
     *
     * @return
     */
    private UCrop.Options buildCropOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setCropOutputPathDir(getCropOutputDir());
        options.isCropDragSmoothToCenter(false);
        options.isForbidSkipMultipleCrop(false);
        // Circle mode locks a 1:1 ratio and turns on the frame, the grid and the circular dimmed
        // layer together. Otherwise all three are off and the ratio is passed as -1, -1.
        if (circleCrop) {
            options.withAspectRatio(1, 1);
        } else {
            options.withAspectRatio(-1, -1);
        }
        options.setShowCropFrame(circleCrop);// 是否显示裁剪框
        options.setShowCropGrid(circleCrop); // 是否显示裁剪网格
        options.setCircleDimmedLayer(circleCrop);// 是否为圆形裁剪
        options.setMaxScaleMultiplier(100);
        return options;
    }


    /**
     * 图片裁剪输出的路径
     *
     * @return
     */
    private String getCropOutputDir() {
        // Creates the Sandbox folder on demand. The trailing separator lets a file name be
        // appended directly.
        File externalFilesDir = XTBaseApplication.getInstance().getExternalFilesDir("");
        File cropFile = new File(externalFilesDir.getAbsolutePath(), "Sandbox");
        if (!cropFile.exists()) {
            cropFile.mkdirs();
        }
        return cropFile.getAbsolutePath() + File.separator;
    }
}
