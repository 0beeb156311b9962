package com.zalvolio.sitech.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Forum constants (adapter show types, friend and topic pick events) and the forum's count and
 * time formatting.
 */
public class BbsConstants {
    /** Show types of the post adapters. */
    public static final int SHOW_TYPE_TOPIC = 1;
    public static final int SHOW_TYPE_RECOMMEND = 2;
    public static final int SHOW_TYPE_NO_LINK = 3;
    /** A topic's post list (topic header on the first row). */
    public static final int ADAPTER_TYPE = SHOW_TYPE_TOPIC;
    /** Another user's post list. */
    public static final int POST_LIST_TYPE = SHOW_TYPE_RECOMMEND;

    /** Types of BBSFriendMessageEvent: a friend picked for @, a topic picked. */
    public static final int TYPE_AT_FRIEND = 1;
    public static final int TYPE_TOPIC = 2;
    public static final int EVENT_TYPE_FRIEND = TYPE_AT_FRIEND;
    public static final int TOPIC_SELECTED = TYPE_TOPIC;

    /** Follow state per user id, as last reported by the server. */
    private static final Map<String, Integer> followStates = new HashMap<>();

    public static void saveFollowState(String userId, int state) {
        followStates.put(userId, state);
    }

    public static void updateFollowState(String userId, int state) {
        saveFollowState(userId, state);
    }

    /**
     * Counts of ten thousand and more as "1.2万"; other values as they are; empty as "0".
     */
    public static String formatCount(String count) {
        if (count == null || count.trim().isEmpty()) {
            return "0";
        }
        try {
            long value = Long.parseLong(count.trim());
            if (value >= 10000) {
                return String.format("%.1f万", value / 10000f);
            }
            return String.valueOf(value);
        } catch (NumberFormatException e) {
            return count;
        }
    }

    public static String formatNumber(String count) {
        return formatCount(count);
    }

    /**
     * A relative time for a publish time in milliseconds: "刚刚", "n分钟前" or "n小时前". Older or
     * unreadable times give "*", and the caller then shows the server's text.
     */
    public static String formatPublishTime(String publishTime) {
        long time;
        try {
            time = Long.parseLong(publishTime);
        } catch (Exception e) {
            return "*";
        }
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 0 || minutes >= 24 * 60) {
            return "*";
        }
        if (minutes < 1) {
            return "刚刚";
        }
        return minutes < 60 ? minutes + "分钟前" : minutes / 60 + "小时前";
    }

    public static String formatTime(String publishTime) {
        return formatPublishTime(publishTime);
    }
}
