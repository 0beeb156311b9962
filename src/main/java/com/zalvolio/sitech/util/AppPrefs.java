/*
 * Keeps small app settings and cached JSON strings in the private SharedPreferences file "data",
 * mostly as pairs of static save and get methods that share the key constants below. Search and
 * home histories and the score tip are stored per user by appending a user id to the base key. The
 * getters of these histories fetch that id from UserInfoStore, while the bbs and mall writers and
 * clear methods take it from the caller. The post comment history is a single PostInfoComment JSON
 * document: getCommentText and removePostComment parse it with GsonUtils, and removePostComment
 * writes it back through savePostInfoCommentHistory. Writers using commit block until the file is
 * written; writers using apply update memory at once and write to disk in the background.
 */
package com.zalvolio.sitech.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalvolio.sitech.model.bean.CloudControlResponse;
import com.zalvolio.sitech.model.bean.PostInfoComment;

import java.util.HashMap;
import java.util.Map;

import app.util2.Logger2;

import app.session.UserInfoStore;

import common.StringUtils;

public class AppPrefs {

    /**
     * Keys inside the "data" file. The history keys and scoreTipKey are prefixes that get a user
     * id appended. Changing any value here leaves data already saved under the old key
     * unreachable.
     */
    private final static String adUrlKey = "ad_url2";
    private final static String adJsonKey = "ad_json2";
    private final static String bbsSearchHistoryKey = "bbs_search_history_json";
    private final static String mallHomeHistoryKey = "mall_home_history_json2";
    private final static String mallSearchHistoryKey = "mall_search_history_json";
    private final static String updateTimeKey = "update_time_ad2";
    private final static String postInfoCommentHistoryKey = "post_info_comment_history_json";
    private final static String commentReplyHistoryKey = "comment_reply_history_json";
    private final static String versionCodeKey = "version_code";
    private final static String agreementStatusKey = "agreement_status";
    private final static String controlConfigKey = "control_config";
    private final static String deviceIdKey = "device_id";
    private final static String showHintStatusKey = "show_hint_status";
    private final static String scoreTipKey = "score_tip";

    private static final String notifyConfigKey = "notify_config";

    /**
     * Stores the marker "1" under scoreTipKey plus the current user's id. The UserInfoStore lookup
     * is not guarded here, so any exception it throws reaches the caller. Because the write uses
     * commit, getScoreTip sees the marker as soon as this returns.
     */
    public static void markScoreTip(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(scoreTipKey + UserInfoStore.getInstance().getUser().getUserId(), "1");
        editor.commit();
    }

    /**
     * The value is stored exactly as passed; getUpdateTime returns "" until something has been
     * saved.
     */
    public static void saveUpdateTime(Context context, String updateTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(updateTimeKey, updateTime);
        editor.commit();
    }

    public static void saveVersionCode(Context context, String versionCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(versionCodeKey, versionCode);
        editor.commit();
    }

    /**
     * Written with apply, so getAgreementStatus sees the new value at once even though the disk
     * write finishes later. getAgreementStatus reports false until this has been called.
     */
    public static void saveAgreementStatus(Context context, boolean isShow) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(agreementStatusKey, isShow).apply();
    }

    /**
     * Serializes the item with Gson. A null item becomes the JSON text "null", which
     * getControlConfig parses back to null.
     */
    public static void saveControlConfig(Context context, CloudControlResponse.CloudItem cloudItem) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(cloudItem);
        sharedPreferences.edit().putString(controlConfigKey, json).apply();
    }

    public static void saveDeviceId(Context context, String deviceId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(deviceIdKey, deviceId).apply();
    }

    public static void saveShowHintStatus(Context context, boolean isShow) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(showHintStatusKey, isShow).apply();
    }

    /**
     * Defaults to false when saveShowHintStatus has never run.
     */
    public static boolean getShowHintStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(showHintStatusKey, false);
    }

    public static boolean getAgreementStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(agreementStatusKey, false);
    }

    /**
     * Because the key includes the user id, each user has a separate entry. The result is "1"
     * after markScoreTip for that user and "" otherwise.
     */
    public static String getScoreTip(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getString(scoreTipKey + UserInfoStore.getInstance().getUser().getUserId(), "");
    }

    public static String getUpdateTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getString(updateTimeKey, "");
    }

    public static String getVersionCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getString(versionCodeKey, "");
    }

    /**
     * The default is null when nothing has been saved, and Gson returns null for null input, so
     * callers must handle a null config.
     */
    public static CloudControlResponse.CloudItem getControlConfig(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(controlConfigKey, null);
        Gson gson = new Gson();
        return gson.fromJson(json, CloudControlResponse.CloudItem.class);
    }

    public static String getDeviceId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getString(deviceIdKey, "");
    }

    /**
     * Removes the entry for the id passed in. It only clears the history that getBbsSearchHistory
     * reads when this id equals the one UserInfoStore returns.
     */
    public static void clearBbsSearchHistory(Context context, String userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(bbsSearchHistoryKey + userId);
        editor.commit();
    }

    public static void clearMallSearchHistory(Context context, String userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(mallSearchHistoryKey + userId);
        editor.commit();
    }

    /**
     * Loads the shared comment history, drops each entry whose message id equals contentId, and
     * saves what remains. Nothing changes when the stored JSON or contentId is empty, or when
     * parsing gives no comment list.
     */
    public static void removePostComment(Context context, String contentId) {

        String json = getPostInfoCommentHistory(context);
        if (!StringUtils.isEmpty(json) && !StringUtils.isEmpty(contentId)) {
            PostInfoComment postInfoComment = GsonUtils.fromJson(json, PostInfoComment.class);
            if (postInfoComment != null && postInfoComment.getCommentList() != null) {
                try {
                    for (int n = 0; n < postInfoComment.getCommentList().size(); n++) {

                        if (contentId.equals(postInfoComment.getCommentList().get(n).getMessageId())) {
                            postInfoComment.getCommentList().remove(n);
                            // Steps the index back after a removal so the element that shifted
                            // into slot n is also checked. For example, with ids [a, a, b] and
                            // contentId a, both a entries are removed and only b is saved.
                            n--;
                        }

                    }
                    // The history is rewritten even when nothing matched, so the stored text is
                    // replaced by GsonUtils' serialization of the parsed object.
                    savePostInfoCommentHistory(context, GsonUtils.toJson(postInfoComment));
                } catch (Exception e) {
                    // A failure in the loop or in the save is only printed, and the method returns
                    // normally.
                    e.printStackTrace();
                }


            }
        }

    }

    public static String getAdJson(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getString(adJsonKey, "");
    }

    public static String getAdUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getString(adUrlKey, "");
    }

    /**
     * The user id lookup is guarded. If it throws, the id stays "" and the bare prefix is used as
     * the key, so a single entry shared by all failed lookups is read instead of the call failing.
     */
    public static String getBbsSearchHistory(Context context) {
        String userId = "";
        try {
            userId = UserInfoStore.getInstance().getUser().getUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getString(bbsSearchHistoryKey + userId, "");
    }

    /**
     * Uses the same guarded user id lookup as getBbsSearchHistory, on the mall home key.
     */
    public static String getMallHomeHistory(Context context) {
        String userId = "";
        try {
            userId = UserInfoStore.getInstance().getUser().getUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getString(mallHomeHistoryKey + userId, "");
    }

    /**
     * Uses the same guarded user id lookup as getBbsSearchHistory, on the mall search key.
     */
    public static String getMallSearchHistory(Context context) {
        String userId = "";
        try {
            userId = UserInfoStore.getInstance().getUser().getUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getString(mallSearchHistoryKey + userId, "");
    }

    /**
     * This key has no user id, so one comment history is shared by whoever uses the app on this
     * device.
     */
    public static String getPostInfoCommentHistory(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getString(postInfoCommentHistoryKey, "");
    }

    /**
     * Returns the comment of the first entry whose message id equals contentId. It returns "" when
     * the stored JSON is empty, no list is parsed or nothing matches. A null contentId throws on
     * the equals call inside the try, and the result is also "" in that case.
     */
    public static String getCommentText(Context context, String contentId) {

        String json = getPostInfoCommentHistory(context);
        Logger2.debug("comment", "获取评论：" + json);
        if (!StringUtils.isEmpty(json)) {
            PostInfoComment postInfoComment = GsonUtils.fromJson(json, PostInfoComment.class);
            if (postInfoComment != null && postInfoComment.getCommentList() != null) {
                try {
                    for (int n = 0; n < postInfoComment.getCommentList().size(); n++) {

                        if (contentId.equals(postInfoComment.getCommentList().get(n).getMessageId())) {
                            return postInfoComment.getCommentList().get(n).getComment();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
        return "";
    }

    /**
     * Reads the JSON under the caller-chosen key cacheName as a raw Map and never returns null. A
     * missing key yields "", which Gson parses to null, and parse errors are logged; both cases
     * fall back to the empty HashMap. Gson's default Map parsing returns numbers as Double, so a
     * value 3 saved by saveMap comes back as 3.0.
     */
    public static Map getMapCache(Context context, String cacheName) {

        //获取存入缓存的JSON数据
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(cacheName, "");
        Map map = new HashMap();
        Gson gson = new Gson();
        try {
            //将JSON的字符串转换回Map
            Map parsed = gson.fromJson(json, Map.class);
            if (parsed != null) {
                map = parsed;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("message_cache", "获取失败");
        }
        return map;
    }

    /**
     * Returns true once the JSON is placed in the editor. apply still runs when serialization
     * fails, and false then means nothing new was written. cacheName shares the file with the
     * fixed keys above, so a matching name overwrites that setting.
     */
    public static boolean saveMap(Context context, String cacheName, Map map) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean res = false;
        try {
            //利用GSON把Map集合转换为JSON数据
            Gson gson = new Gson();
            String json = gson.toJson(map);
            //存入到缓存中
            editor.putString(cacheName, json);
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
        return res;
    }

    /**
     * Removes the key instead of storing an empty json, so getAdJson then falls back to its ""
     * default.
     */
    public static void saveAdJson(Context context, String json) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (StringUtils.isEmpty(json)) {
            editor.remove(adJsonKey);
        } else {
            editor.putString(adJsonKey, json);
        }
        editor.commit();

    }

    /**
     * Unlike saveAdJson, this stores the value as given, with no check for empty input.
     */
    public static void saveAdUrl(Context context, String adUrl) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(adUrlKey, adUrl);
        editor.commit();
    }

    /**
     * The key uses the userId passed in. getBbsSearchHistory reads with the UserInfoStore id, so
     * the two meet only when the caller passes that same id.
     */
    public static void saveBbsSearchHistory(Context context, String json, String userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(bbsSearchHistoryKey + userId, json);
        editor.commit();
    }

    /**
     * Keyed by the caller's userId, which must match the UserInfoStore id that getMallHomeHistory
     * reads with.
     */
    public static void saveMallHomeHistory(Context context, String json, String userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(mallHomeHistoryKey + userId, json);
        editor.commit();
    }

    /**
     * Keyed by the caller's userId, which must match the UserInfoStore id that
     * getMallSearchHistory reads with.
     */
    public static void saveMallSearchHistory(Context context, String json, String userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(mallSearchHistoryKey + userId, json);
        editor.commit();
    }

    /**
     * Replaces the whole history document at once; removePostComment relies on this to persist its
     * filtered list.
     */
    public static void savePostInfoCommentHistory(Context context, String json) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(postInfoCommentHistoryKey, json);
        editor.commit();
    }

    /**
     * Saved with apply. getNotifyConfig reports false until this has been called.
     */
    public static void saveNotifyConfig(Context context, boolean isOpen) {
        final SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean(notifyConfigKey, isOpen).apply();
    }

    public static boolean getNotifyConfig(Context context) {
        final SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getBoolean(notifyConfigKey, false);
    }
}
