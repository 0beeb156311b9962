/*
 * Static helpers for the forum's activity endpoints. Each one builds a forum URL with the
 * inherited buildForumUrl and turns its int arguments into strings with String.valueOf. It then
 * puts them as named parameters on an ApiRequest and hands that request to an inherited send
 * method with the caller's callback. Lookups and lists go through sendRequest. Sign and cancel go
 * through postWithCallback, and delete goes through deleteWithCallback.
 */
package app.api;

import com.zalvolio.sitech.module.bbs.act.myactlist.MyActListActivity;

import common.ResultCallback;
import request.ApiRequest;

public class ActivityApi extends BaseApi {

    // 活动列表
    public static void listActivities(int page, int perpage, String lastTime, ResultCallback callback) {
        String url = buildForumUrl("/forum/v1/app/activity/list");
        ApiRequest request = new ApiRequest(url);
        request.put("page", String.valueOf(page));
        request.put("perpage", String.valueOf(perpage));
        // lastTime is passed through as given, with no conversion.
        request.put("lastTime", lastTime);
        sendRequest(request, callback);
    }

    // 活动详情
    public static void getActivityDetail(int activityId, ResultCallback callback) {
        String url = buildForumUrl("/forum/v1/app/activity/detail");
        ApiRequest request = new ApiRequest(url);
        request.put("activityId", String.valueOf(activityId));
        sendRequest(request, callback);
    }

    /**
     * Pages through the users signed up for one activity, with the same page and perpage pair as
     * the activity list.
     */
    public static void listSignUsers(int activityId, int page, int perpage, ResultCallback callback) {
        String url = buildForumUrl("/forum/v1/app/activity/signuser");
        ApiRequest request = new ApiRequest(url);
        request.put("activityId", String.valueOf(activityId));
        request.put("page", String.valueOf(page));
        request.put("perpage", String.valueOf(perpage));
        sendRequest(request, callback);
    }

    /**
     * Same paging shape as listSignUsers, against the relationMsg endpoint for one activity.
     */
    public static void listRelationMessages(int activityId, int page, int perpage, ResultCallback callback) {
        String url = buildForumUrl("/forum/v1/app/activity/relationMsg");
        ApiRequest request = new ApiRequest(url);
        request.put("activityId", String.valueOf(activityId));
        request.put("page", String.valueOf(page));
        request.put("perpage", String.valueOf(perpage));
        sendRequest(request, callback);
    }

    // 签到活动
    public static void signActivity(int activityId, ResultCallback callback) {
        String url = buildForumUrl("/forum/v1/app/activity/sign");
        ApiRequest request = new ApiRequest(url);
        request.put("activityId", String.valueOf(activityId));
        // Posted through postWithCallback instead of sendRequest, unlike the read-only calls
        // above.
        postWithCallback(request, callback);
    }

    // 取消活动
    public static void cancelActivity(int activityId, ResultCallback callback) {
        String url = buildForumUrl("/forum/v1/app/activity/cancel");
        ApiRequest request = new ApiRequest(url);
        request.put("activityId", String.valueOf(activityId));
        postWithCallback(request, callback);
    }

    public static void deleteActivity(int activityId, ResultCallback callback) {
        // activityId is sent twice, once in the query string and once as a request parameter. This
        // call also goes through deleteWithCallback rather than sendRequest or postWithCallback.
        String url = buildForumUrl("/forum/v1/app/activity/delete") +"?activityId=" + activityId;
        ApiRequest request = new ApiRequest(url);
        request.put("activityId", String.valueOf(activityId));
        deleteWithCallback(request,callback);
    }

    // 未知类型不发请求
    public static void listMyActivities(String type, int page, int perpage, ResultCallback callback) {
        ApiRequest request = null;
        // Comparing on the constant's side would allow a null type, but as written a null type
        // throws NullPointerException here.
        if (type.equals(MyActListActivity.TYPE_SIGN)) {
            String url = buildForumUrl("/forum/v1/app/activity/userSignList");
            request = new ApiRequest(url);
        } else if (type.equals(MyActListActivity.TYPE_PUBLISH)) {
            String url = buildForumUrl("/forum/v1/app/activity/list/owner");
            request = new ApiRequest(url);
        }
        // For any type other than the two constants, request stays null, nothing is sent and the
        // callback is never called, so the caller gets no reply.
        if (request != null) {
            request.put("page", String.valueOf(page));
            request.put("perpage", String.valueOf(perpage));
            sendRequest(request, callback);
        }
    }
}
