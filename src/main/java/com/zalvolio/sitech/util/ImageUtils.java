/*
 * Image helpers that pick random emoji resource ids, read pixel sizes from width and height query
 * values in image URLs, guess MIME types and load local drawables through Glide. randomEmojiIds
 * feeds pickRandomItems. scaledWidth, getImageWidth and getImageHeight all go through
 * parseImageSize, so scaledWidth parses the URL twice. The methods are static and keep no state.
 */
package com.zalvolio.sitech.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalvolio.sitech.view.chat.common.emojilayout.EmojiRegistry;

import common.StringUtils;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class ImageUtils {
    /**
     * 随机数
     *
     * @param index
     * @return
     */
    public static int[] randomEmojiIds(int index) {
        try {
            // Any exception from this lookup onward is printed, and the method then returns null
            // instead of an array.
            Collection values = EmojiRegistry.maps.get("circleEmoji").values();
            values.size();
            List<Integer> emojiIds = new ArrayList(values);
            // Trims the copied list from its end until at most 55 ids remain; i-- keeps the loop
            // running while removals shrink the list, so 60 ids become the first 55.
            for (int i = 0; i < emojiIds.size(); i++) {
                if (emojiIds.size() > 55) {
                    emojiIds.remove(emojiIds.size() - 1);
                    i--;
                }
            }
            // The Integer picks are unboxed one by one into the primitive array that the caller
            // receives.
            List<Integer> list = pickRandomItems(emojiIds, index);
            Integer[] datas = new Integer[list.size()];
            list.toArray(datas);
            int[] types = new int[list.size()];
            for (int i = 0; i < datas.length; i++) {
                types[i] = datas[i];
            }
            return types;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据当前设定的view的宽计算imageView的高
     *
     * @param url  图片地址
     * @param viewWidth
     * @return
     */
    public static float scaledWidth(String url, float viewWidth) {
        float imgW = getImageWidth(url);
        float imgH = getImageHeight(url);
        // Returns the view height that keeps the image's aspect ratio: an image of 480x960 shown
        // at viewWidth 300 gives 300 * (960 / 480) = 600.
        return viewWidth * (imgH / imgW);
    }

    /**
     * 获取文件的mime类型
     * 此方法获取的类型比较单一
     *
     * @param file
     * @return 返回给定文件的文件类型
     */
    public static String getFileMimeType(File file) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(file.getName());
    }

    /**
     * 通过Url获取文件的mime类型
     *
     * @param url
     * @return
     */
    public static String getUrlMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // The extension is lowercased so PNG and png map the same way; an unknown extension falls
        // through to the file-name lookup and finally to image/jpeg.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (TextUtils.isEmpty(type)) {
            type = getFileMimeType(new File(url));
        }
        if (TextUtils.isEmpty(type)) {
            type = "image/jpeg";
        }
        return type;
    }

    public static List<Integer> pickRandomItems(List<Integer> strings, int numItems) {
        List<Integer> result = new ArrayList<>();
        // With three or fewer items requested, the input list itself is returned unchanged,
        // whatever its size.
        if (numItems <= 3) {
            return strings;
        }
        Random random = new Random();
        // The first pick comes from indexes 0 to numItems-2 and is not removed from the list.
        int index1 = random.nextInt(numItems - 1);
        result.add(strings.get(index1));
        // Each middle pick removes the chosen value from the caller's list. remove receives an
        // Integer, so the remove(Object) overload deletes the first equal element and not an
        // index. For numItems 5 this yields 1 + 3 + 1 = 5 items.
        for (int i = 0; i < numItems - 2; i++) {
            int index = random.nextInt(strings.size() - 1);
            result.add(strings.get(index));
            strings.remove(strings.get(index));
        }
        // nextInt throws IllegalArgumentException when its bound is not positive, so the list must
        // still hold at least two items here.
        int index2 = random.nextInt(strings.size() - 1);
        result.add(strings.get(index2));
        return result;
    }

    /**
     * 获取图片的高度
     *
     * @param url 图片地址
     * @return
     */
    public static float getImageHeight(String url) {
        return parseImageSize(url)[1];
    }

    /**
     * 获取图片地址中w h 的值
     *
     * @param imgUrl 图片的地址
     * @return 0为w,1为h
     */
    private static float[] parseImageSize(String imgUrl) {
        // 480x480 is used when the URL is empty, has no query, or a value fails to parse.
        float imgW = 480;
        float imgH = 480;
        if (StringUtils.isNotEmpty(imgUrl)) {
            // 分割相关参数
            if (imgUrl.contains("?")) {
                String argument = imgUrl.split("[?]")[imgUrl.split("[?]").length - 1];
                // w=?
                if (StringUtils.isNotEmpty(argument) && argument.contains("&")) {
                    // Splits the whole URL. For a.jpg?w=300&h=200 the first part is a.jpg?w=300,
                    // and its text after = still gives 300, while h=200 gives 200; the width must
                    // come before the height.
                    String[] whs = imgUrl.split("&");
                    String w = whs[0];
                    String h = whs[1];
                    if (StringUtils.isNotEmpty(w) && w.contains("=")) {
                        String m_w = w.split("=")[1];
                        try {
                            imgW = Float.parseFloat(m_w);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    if (StringUtils.isNotEmpty(h) && h.contains("=")) {
                        String m_h = h.split("=")[1];
                        try {
                            imgH = Float.parseFloat(m_h);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        float[] results = new float[2];
        results[0] = imgW;
        results[1] = imgH;
        return results;
    }

    /**
     * 获取图片的宽
     *
     * @param url
     * @return 图片的宽
     */
    public static float getImageWidth(String url) {
        return parseImageSize(url)[0];
    }

    /**
     * 加载本地图片
     *
     * @param imageSourceID 本地图片id
     * @param imageView     ImageView
     */
    public static void loadResourceImage(Context context, Integer imageSourceID, ImageView imageView) {
        loadResourceImageMode(context, imageSourceID, imageView, false);
    }

    /**
     * 加载本地图片
     *
     * @param resId        imageview的真正显示的代码或者backgroud代码
     * @param imageView    逻辑imageview的id值
     * @param isBackground 是否为背景图
     */
    public static void loadResourceImageMode(Context context, final Integer resId, final ImageView imageView,
                                             final boolean isBackground) {
        // The target does not use the Drawable Glide delivers: once Glide reports the load ready,
        // resId is set on the view directly, as a background or as the image depending on
        // isBackground.
        SimpleTarget<Drawable> drawableImageViewTarget = new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (isBackground) {
                    imageView.setBackgroundResource(resId);
                } else {
                    imageView.setImageResource(resId);
                }
            }
        };
        Glide.with(context).load(resId).centerCrop().transition(DrawableTransitionOptions.withCrossFade(1000)).into(drawableImageViewTarget);
    }
}
