/*
 * Builds social requests for follows, chat pinning, QR codes, user counts and reports, mostly on
 * the buildForumUrl host. Each request is handed to a BaseApi helper together with the caller's
 * callback. The chat methods take SessionTypeEnum and map it onto the server's own values.
 * getTlsToken alone uses the buildSitechIdUrl host.
 */
package app.api;

import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.util.RsaUtils;

import common.ResultCallback;
import request.ApiRequest;

public class ForumFollowApi extends BaseApi {

    public static void updateFollowRemark(String followUid, String followRemark, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl( "/forum/v1/app/follow/updateRemark"));
        request.put("followUid", followUid);
        request.put("followRemark", followRemark);
        uploadWithCallback(request, callback);
    }

    public static void cancelFollow(String followUid, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl( "/forum/v1/app/follow/cancel"));
        request.put("followUid", followUid);
        postWithCallback(request, callback);
    }

    public static void addFollow(String followUid, ResultCallback callback){
        ApiRequest request = new ApiRequest(buildForumUrl( "/forum/v1/app/follow/add"));
        request.put("followUid", followUid);
        postWithCallback(request, callback);
    }

    public static void getChatQrCode(Context context, String followUid, ResultCallback callback){
        ApiRequest request = new ApiRequest(buildForumUrl( "/forum/v1/app/follow/getChatQrCode"));
        // The follow uid goes through RsaUtils.encryptPassword with the context before being sent
        // as groupId.
        request.put("groupId", RsaUtils.encryptPassword(context, followUid));
        sendRequest(request, callback);
    }

    public static void getUserAllNum(String userId, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl( "/forum/v1/app/user/getUserAllNum"));
        request.put("userId", userId);
        sendRequest(request, callback);
    }

    public static void reportUser(String chatId, SessionTypeEnum type, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl( "/forum/v1/app/report/add"));
        request.put("reportUser", chatId);
        // reportDescribe is always sent as an empty string.
        request.put("reportDescribe", "");
        // reportType is 1 for a P2P session and 2 for every other session type.
        request.put("reportType", type.equals(SessionTypeEnum.P2P) ? 1 : 2);
        postWithCallback(request, callback);
    }

    public static void getTlsToken(ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildSitechIdUrl( "/sitechid/v2/tencent/tls"));
        sendRequest(request, callback);
    }
    public static void getChatTop(ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl( "/forum/v1/app/follow/chatTop"));
        sendRequest(request, callback);
    }

    /**
     * One chatTop path serves three uses: getChatTop reads it, pinning posts to it and unpinning
     * uploads to it.
     */
    public static void setChatTop(String sessionId, SessionTypeEnum type, boolean top, long chatTopTime, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl( "/forum/v1/app/follow/chatTop"));
        request.put("chatIdentifier", sessionId);
        // Only P2P and Team are mapped, to C2C and GROUP; any other session type leaves chatType
        // unset.
        switch (type) {
            case P2P:
                request.put("chatType", "C2C");
                break;
            case Team:
                request.put("chatType", "GROUP");
                break;
        }
        // The pin time is sent only when pinning, so chatTopTime has no effect on an unpin.
        if (top) {
            request.put("userCreateTime", chatTopTime);
        }
        if (top) {
            postWithCallback(request, callback);
        } else {
            uploadWithCallback(request, callback);
        }
    }

}
