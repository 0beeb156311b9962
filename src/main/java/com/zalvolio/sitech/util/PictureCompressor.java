package com.zalvolio.sitech.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.luck.picture.lib.config.e_2;
import com.luck.picture.lib.entity.LocalMedia;

import callback.ResultCallback;

import engine.ImageCompressor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tools.FileNameUtils;
import tools.VersionUtils;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * 图片压缩
 */
public class PictureCompressor implements ImageCompressor {

    @Override
    public void compressImages(Context context, ArrayList<LocalMedia> medias, ResultCallback<ArrayList<LocalMedia>> callback) {
        List<Uri> images = new ArrayList<>();
        for (int index = 0; index < medias.size(); index++) {
            LocalMedia media = medias.get(index);
            String path = media.b();
            boolean isHttp = e_2.c(path) || e_2.f(path);
            images.add(isHttp ? Uri.parse(path) : Uri.fromFile(new File(path)));
        }
        if (images.size() == 0) {
            callback.onCall(medias);
            return;
        }
        Luban.with(context)
                .load(images)
                .o(100)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return e_2.o(path)
                                && !e_2.f(path);
                    }
                })
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        String postfix;
                        int i = filePath.lastIndexOf(".");
                        if (i != -1) {
                            postfix = filePath.substring(i);
                        } else {
                            //默认赋值
                            postfix = ".jpg";
                        }
                        return FileNameUtils.createName("CMP_") + postfix;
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
                    media.P(true);
                    media.O(compressFile.getAbsolutePath());
                    media.o0(VersionUtils.isSupported() ? media.f() : null);
                }

                if (index == medias.size() - 1) {
                    callback.onCall(medias);
                }
            }

            @Override
            public void onError(int index, Throwable e) {
                if (index != -1) {
                    LocalMedia media = medias.get(index);
                    media.P(false);
                    media.O(null);
                    media.o0(null);

                    if (index == medias.size() - 1) {
                        callback.onCall(medias);
                    }
                }
            }
        }).q();
    }
}
