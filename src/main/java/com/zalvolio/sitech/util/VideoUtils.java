/*
 * Reads video dimensions and frames with MediaMetadataRetriever and notifies the media scanner of
 * saved videos. getVideoInfo and getVideoInfoFromFile both read rotation, width and height and
 * hand them to buildVideoInfo, which swaps the sides for rotated videos. Each retriever is
 * released in a finally block that ignores release errors. The gallery helpers cast the context to
 * BaseActivity.
 */
package com.zalvolio.sitech.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.zalvolio.sitech.model.bean.VideoInfo;
import com.zalvolio.sitech.module.base.BaseActivity;

import common.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoUtils {

    /**
     * 只支持网络或本地URL解析
     *
     * @param url
     * @return
     */
    public static VideoInfo getVideoInfo(String url) {
        // Any exception from the retriever is swallowed and returned as null. With an empty url,
        // no data source is set before the metadata reads.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (!StringUtils.isEmpty(url)) {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                retriever.setDataSource(url, headers);
            }
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            //视频旋转方向
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return buildVideoInfo(rotation, width, height);
        } catch (Exception e) {
            return null;
        } finally {
            // release() declares IOException on newer platforms.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * 根据旋转角度确定视频的宽高
     *
     * @param rotation
     * @param width
     * @param height
     * @return
     */
    private static VideoInfo buildVideoInfo(String rotation, String width, String height) {
        VideoInfo videoInfo = new VideoInfo();
        // Dimensions stay as Strings; without rotation metadata they pass through unchanged.
        if (StringUtils.isEmpty(rotation)) {
            videoInfo.setHeight(height);
            videoInfo.setWidth(width);
        } else {
            // Only exactly 90 or 270 swap the sides: a 1920x1080 stream with rotation 90 is stored
            // as width 1080 and height 1920, while 0 or 180 keep it at 1920x1080.
            if (rotation.equals("90") || rotation.equals("270")) {
                videoInfo.setHeight(width);
                videoInfo.setWidth(height);
            } else {
                videoInfo.setHeight(height);
                videoInfo.setWidth(width);
            }
        }
        return videoInfo;
    }


    // 读取本地视频文件的宽高信息
    public static VideoInfo getVideoInfoFromFile(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Unlike getVideoInfo there is no catch, so a bad path throws to the caller after the
            // retriever is released.
            retriever.setDataSource(url);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            //视频旋转方向
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return buildVideoInfo(rotation, width, height);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 获取videoFrame-第一帧的图片
     *
     * @param currentVideoPath
     * @return
     */
    public static Bitmap getVideoFrame(String currentVideoPath) {
        // 创建一个实例
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // 数据源
            mmr.setDataSource(currentVideoPath);
            //获得该帧的bitmap 对象
            return mmr.getFrameAtTime();
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 通知相册更新
     *
     * @param context
     */
    public static void notifyGalleryScan(Context context, String newPath) {
        // The toast is shown before the scan broadcast is sent. That broadcast goes through a cast
        // to BaseActivity, so any other Context type throws ClassCastException after the toast has
        // already appeared.
        ToastUtils.showToastMessage(context,"视频保存成功");
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(newPath));
        intent.setData(uri);
        ((BaseActivity) context).sendBroadcast(intent);
    }

    public static void saveVideoToGallery(final Context context, String appDir, final String fileName) {
        // Runs on a new thread. The 200 ms sleep delays the toast after the broadcast, and the
        // toast is posted back to the UI thread through a cast to BaseActivity, so a context of
        // another type ends in the printed exception with no toast.
        Thread thread = new Thread(() -> {
            try {
                File file = new File(appDir, fileName);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file));
                context.sendBroadcast(intent);
                Thread.sleep(200);
                ((BaseActivity) context).runOnUiThread(() -> {
                    cn.talririx.library.common.view.ToastUtils.showText(context, "视频保存成功");
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        thread.start();
    }
}
