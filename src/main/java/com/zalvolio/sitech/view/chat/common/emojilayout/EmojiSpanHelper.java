/*
 * Turns text containing bracketed emoji tokens into a SpannableString whose tokens are drawn as
 * scaled bitmaps from one EmojiRegistry set. It also answers whether a message is a teddy token.
 * buildEmojiSpannable scans with a pattern, resolves each match through getEmojiResId and
 * getEmojiMap, and overlays an ImageSpan wherever the resource decodes.
 */
package com.zalvolio.sitech.view.chat.common.emojilayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.StringUtils;

public class EmojiSpanHelper {

    /**
     * Returns -1 when the set name is unknown or the key is absent. For example, ("tdEmoji",
     * "[微笑]") gives -1 because that key exists only in the circle set.
     */
    public static int getEmojiResId(String emotionMapType, String emojiKey) {
        Map<String, Integer> emojiMap = getEmojiMap(emotionMapType);
        if (emojiMap != null) {
            Integer i = emojiMap.get(emojiKey);
            if (null != i) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 构建emoji 文本
     * @param emotion_map_type
     * @param context
     * @param size
     * @param source
     * @return SpannableString
     */
    public static SpannableString buildEmojiSpannable(String emotion_map_type, final Context context, int size, String source) {
        // 消息为空时，直接返回空的SpannableString
        if (StringUtils.isEmpty(source)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(source);
        Resources res = context.getResources();

        // The pattern is an opening bracket, one or more CJK or word characters, then a closing
        // bracket. In "a[[微笑]b" the match attempt at the first bracket fails, and "[微笑]" is
        // matched at index 2.
        String regexEmotion = "\\[([\u4e00-\u9FA5\\w])+\\]";
        Pattern patternEmotion = Pattern.compile(regexEmotion);
        Matcher matcherEmotion = patternEmotion.matcher(spannableString);
        while (matcherEmotion.find()) {
            // 获取匹配到的具体字符
            String key = matcherEmotion.group();
            // 匹配字符串的开始位置
            int start = matcherEmotion.start();
            // 利用表情名字获取到对应的图片
            Integer imgRes = getEmojiResId(emotion_map_type, key);
            // 缩放表情图片
            int scaledSize = (size * 13 / 10);

            // An id of -1 decodes to null, so bracketed text with no image is skipped here.
            // That token stays plain, and the scan goes on to later tokens.
            Bitmap originImg = BitmapFactory.decodeResource(res, imgRes);
            if (originImg == null) {
                continue;
            }

            // Scaled size uses integer division of size times 13 by 10: a text size of 40 gives 52
            // and 15 gives 19, so the image is about 30% larger than the text.
            Bitmap bitmap = Bitmap.createScaledBitmap(originImg, scaledSize, scaledSize, true);
            ImageSpan span = new ImageSpan(context, bitmap);
            // Spans leave the characters unchanged, so later match offsets stay valid.
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image.
            spannableString.setSpan(span, start, start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private static Map<String, Integer> getEmojiMap(String emotionMapType) {
        return EmojiRegistry.maps.get(emotionMapType);
    }

    /**
     * 是否为tdEmoji表情
     * @param message 消息
     * @return boolean
     */
    public static boolean containsTdEmoji(String message){
        // Compares the whole message to each key, so "[teddy_1]" gives true but "hi [teddy_1]"
        // gives false. A null message gives false.
        Map<String, Integer> emojiMap = EmojiRegistry.maps.get(EmojiKeys.TD_EMOJI_KEY);
        Set<String> keys = emojiMap.keySet();
        for (String key : keys) {
            if (key.equals(message)){
                return true;
            }
        }
        return false;
    }

}
