/*
 * Looks up image resource ids for emoji names in a shared static map, giving -1 for unknown names.
 */
package com.zalvolio.sitech.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EmotionUtils implements Serializable {

    /**
     * Starts empty and nothing in this class fills it, so lookups return -1 until entries are
     * added.
     */
    public static Map<String, Integer> emojiMap = new HashMap<String, Integer>();

    /**
     * 根据名称获取当前表情图标R值
     *
     * @param imgName 名称
     * @return 未找到时返回-1
     */
    public static int getImgByName(String imgName) {
        Integer integer = emojiMap.get(imgName);
        return integer == null ? -1 : integer;
    }
}
