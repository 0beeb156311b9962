package app.api;

import com.zalvolio.sitech.util.TextHighlighter;

import java.util.Arrays;

import app.session.UserInfoStore;
import common.ResultCallback;
import request.ApiRequest;

/**
 * 反馈相关api
 */
public class FeedbackApi {

    /**
     * 补充意见接口
     *
     * @param feedback_id the feedbackid
     * @param content     the content
     * @param imgFile     the img file
     * @param cb          the cb
     */
    public static void appendFeedback(long feedback_id, String content, String[] imgFile, ResultCallback cb) {
        ApiRequest appendSubmit = new ApiRequest(BaseApi.buildMediaUrl("/activity/feedback/appendSubmit/v2"));
        // Requires a logged-in user in UserInfoStore. The same holds for getFeedbackDetail,
        // completeFeedback and getFeedbackList.
        appendSubmit.put("userId", UserInfoStore.getInstance().getUser().getUserId());
        // The id and paging numbers are sent as strings in this class, so 42 becomes "42".
        appendSubmit.put("feedbackId", String.valueOf(feedback_id));
        appendSubmit.put("content", content);
        // Images are optional: when the array is null, no imgFile parameter is sent. Otherwise the
        // paths are joined into one string by TextHighlighter.listToString.
        if (imgFile != null) {
            appendSubmit.put("imgFile", TextHighlighter.listToString(Arrays.asList(imgFile)));
        }
        BaseApi.postWithCallback(appendSubmit, cb);
    }


    /**
     * Detail feedback x t http call.
     *
     * @param feedback_id   the feedbackid
     * @param currentPage   the current page
     * @param pageSize      the page size
     * @param baseBribery the cb
     */
    public static void getFeedbackDetail(long feedback_id, int currentPage, int pageSize, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl("/activity/feedback/detailFeedback/v2"));
        // Paging is entirely caller supplied; no default page or size is applied.
        request.put("userId", UserInfoStore.getInstance().getUser().getUserId());
        request.put("feedbackId", String.valueOf(feedback_id));
        request.put("currentPage", String.valueOf(currentPage));
        request.put("pageSize", String.valueOf(pageSize));
        BaseApi.sendRequest(request, baseBribery);
    }

    /**
     * 反馈确定完成的方法
     *
     * @param feedback_id the feedbackid
     * @param cb          the cb
     */
    public static void completeFeedback(long feedback_id, ResultCallback cb) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl("/activity/feedback/doneSubmit/v2"));
        request.put("userId", UserInfoStore.getInstance().getUser().getUserId());
        request.put("feedbackId", String.valueOf(feedback_id));
        BaseApi.postWithCallback(request, cb);
    }

    /**
     * 获取反馈列表的接口
     *
     * @param currentPage   the current page
     * @param pageSize      the page size
     * @param baseBribery the cb
     */
    public static void getFeedbackList(int currentPage, int pageSize, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl("/activity/feedback/getList/v2"));
        request.put("userId", UserInfoStore.getInstance().getUser().getUserId());
        request.put("currentPage", String.valueOf(currentPage));
        request.put("pageSize", String.valueOf(pageSize));
        BaseApi.sendRequest(request, baseBribery);
    }

    /**
     * 首次填写意见接口调用
     *
     * @param userId              the user id
     * @param feedbackType        the feedback type
     * @param platformId          the platform id
     * @param feedback_desc       the feedbackdesc
     * @param feedback_info_files the feedbackinfofiles
     * @param baseBribery       the cb
     */
    public static void submitFeedback(String userId, String feedbackType, String platformId, String feedback_desc, String[] feedback_info_files, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl("/activity/feedback/submit"));
        // Unlike the other feedback calls, userId is taken from the caller rather than from
        // UserInfoStore.
        request.put("userId", userId);
        request.put("feedbackType", feedbackType);
        request.put("platformId", platformId);
        request.put("content", feedback_desc);
        if (feedback_info_files != null) {
            request.put("imgFile", TextHighlighter.listToString(Arrays.asList(feedback_info_files)));
        }

        BaseApi.postWithCallback(request, baseBribery);
    }

    /**
     * Gets type list.
     *
     * @param platformId  the platform id
     * @param baseBribery the cb
     */
    public static void getFeedbackTypeList(String platformId, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl("/activity/feedback/getTypeList"));
        request.put("platformId", platformId);
        BaseApi.sendRequest(request, baseBribery);
    }

    public static void getPositionShareUrl(String latitude, String longitude, ResultCallback baseBribery) {
        // This /vehicle path is built with buildSitechIdUrl. Coordinates are passed through as
        // strings under glat and glng.
        ApiRequest request = new ApiRequest(BaseApi.buildSitechIdUrl("/vehicle/v2/map/position/share-weburl"));
        request.put("glat", latitude);
        request.put("glng", longitude);
        BaseApi.sendRequest(request, baseBribery);
    }
}
