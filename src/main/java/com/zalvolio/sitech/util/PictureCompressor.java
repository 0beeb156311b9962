/*
 * Compresses picked images with Luban for the picture-selector library and writes the results back
 * into the same LocalMedia list. Each media's path becomes a Uri in the same order, so Luban's
 * item index maps straight back to medias. Successes record the compressed path and errors clear
 * it, and the callback receives the whole list once the result for the last index arrives.
 */
package com.zalvolio.sitech.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CompressEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.SdkVersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * 图片压缩
 */
public class PictureCompressor implements CompressEngine {

    @Override
    public void onStartCompress(Context context, ArrayList<LocalMedia> medias, OnCallbackListener<ArrayList<LocalMedia>> callback) {
        List<Uri> images = new ArrayList<>();
        for (int index = 0; index < medias.size(); index++) {
            LocalMedia media = medias.get(index);
            String path = media.getAvailablePath();
            // Content and http paths are already URIs and are parsed as such; anything else is
            // treated as a filesystem path.
            boolean isHttp = PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path);
            images.add(isHttp ? Uri.parse(path) : Uri.fromFile(new File(path)));
        }
        if (images.size() == 0) {
            // With no media there is nothing to compress, so the list goes straight back.
            callback.onCall(medias);
            return;
        }
        // ignoreBy(100) leaves files under 100 KB uncompressed.
        Luban.with(context)
                .load(images)
                .ignoreBy(100)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Only image paths that are not remote are compressed.
                        return PictureMimeType.isUrlHasImage(path)
                                && !PictureMimeType.isHasHttp(path);
                    }
                })
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        String postfix;
                        // The extension is kept from the last dot, so photo.png gets a name from
                        // DateUtils ending in .png; a path with no dot gets .jpg.
                        int i = filePath.lastIndexOf(".");
                        if (i != -1) {
                            postfix = filePath.substring(i);
                        } else {
                            //默认赋值
                            postfix = ".jpg";
                        }
                        return DateUtils.getCreateFileName("CMP_") + postfix;
                    }
                }).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int index, File compressFile) {
                LocalMedia media = medias.get(index);
                if (compressFile.exists()
                        && !TextUtils.isEmpty(compressFile.getAbsolutePath())) {
                    media.setCompressed(true);
                    media.setCompressPath(compressFile.getAbsolutePath());
                    // On Android 10 and later the sandbox path points to the compressed file; on
                    // older versions it is set to null.
                    media.setSandboxPath(SdkVersionUtils.isQ() ? media.getCompressPath() : null);
                }

                // Completion is keyed to the last index, so the callback fires once that item's
                // result comes in.
                if (index == medias.size() - 1) {
                    callback.onCall(medias);
                }
            }

            @Override
            public void onError(int index, Throwable e) {
                // An index of -1 marks an error that belongs to no item; it is ignored and does
                // not call back.
                if (index != -1) {
                    LocalMedia media = medias.get(index);
                    media.setCompressed(false);
                    media.setCompressPath(null);
                    media.setSandboxPath(null);

                    if (index == medias.size() - 1) {
                        callback.onCall(medias);
                    }
                }
            }
        }).launch();
    }
}
