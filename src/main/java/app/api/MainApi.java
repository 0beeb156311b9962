/*
 * Builds and dispatches requests for the main app screens: account and member data, points and
 * daily sign-in, message box lists, vehicle switching, profile updates and a compressed image
 * upload. Each method creates an ApiRequest from one of the inherited BaseApi URL builders, fills
 * its parameters and hands it to a BaseApi sender with the caller's callback, so results come back
 * only through that callback. Points requests carry the tag "integral", which lets
 * clearIntegralCache cancel them together through NetClient.
 */
package app.api;

import android.content.Context;

import cn.talririx.library.net.NetClient;
import cn.talririx.library.net.model.XTHTTPBaseBribery;

import com.google.firebase.database.annotations.NotNull;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.session.UserInfoStore;
import common.ResultCallback;
import request.ApiRequest;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Main api
 */
public class MainApi extends BaseApi {

    /**
     * 根据tag取消请求url
     */
    public static void clearIntegralCache() {
        // In this class the tag "integral" is set only by getTodaySign, signIn, getIntegralPage
        // and getMyIntegral, so those are the requests this call targets.
        NetClient.cancelByTag("integral");
    }

    /**
     * Compresses the picked image with Luban and uploads only the compressed file. If compression
     * fails the callback gets onFailure.
     */
    public static void uploadCompressedImage(Context context, final LocalMedia file, final ResultCallback callback) {
        // The source is the media item's available path. launch() starts the job, and the outcome
        // comes back through the listener below, never as a return value.
        Luban.with(context).load(file.getAvailablePath()).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int index, Throwable e) {
                // With a null callback the compression error is dropped silently.
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onSuccess(int index, File compressedFile) {
                // The upload goes to the forum host, not the media host used by most other calls
                // here.
                ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/uploads"));

                // Only the one compressed file is sent and the index from Luban is ignored, so one
                // picked item yields one request.
                ArrayList<String> files = new ArrayList<>();
                files.add(compressedFile.getAbsolutePath());
                request.setFiles(files);
                request.setMultipart(true);
                postWithCallback(request, callback);
            }
        }).launch();
    }

    public static void getAreaInfo(@NotNull HashMap<String, String> params, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildMediaUrl("/user/v1/app/getAreaInfo"));
        // Null params are tolerated and the request goes out with no fields. Entries are copied as
        // they are, so keys must already match the server's field names.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.put(entry.getKey(), entry.getValue());
            }
        }
        sendRequest(request, baseBribery);
    }

    public static void getEduList(ResultCallback baseBribery) {
        sendRequest(new ApiRequest(buildSitechIdUrl("/sitechid/v2/enum/edu-list")), baseBribery);
    }

    public static void getJobList(ResultCallback baseBribery) {
        sendRequest(new ApiRequest(buildSitechIdUrl("/sitechid/v2/enum/job-list")), baseBribery);
    }

    /**
     * 请求招行快捷支付
     *
     * @param type 返回的代理类型，-1-代表vue h5页面使用的callback
     */
    public static void requestCmbPayment(int type, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildMediaUrl("/user/fastpay/v1/cmb"));
        // The type picks the sender. 1 uses sendRequest with no fields, -1 uses
        // deleteWithCallback, and any other value, for example 0, posts with a fixed returnUrl
        // deep link.
        if (type == 1) {
            sendRequest(request, baseBribery);
        } else if (type == -1) {
            deleteWithCallback(request, baseBribery);
        } else {
            request.put("returnUrl", "sitech://cmbc_mianmi");
            postWithCallback(request, baseBribery);
        }
    }

    public static void getMessageBox(int type, ResultCallback baseBribery) {
        // The built URL is itself the format string, and type fills its single %s, so type 3 gives
        // .../message-box/3. It is dispatched with uploadWithCallback rather than sendRequest.
        ApiRequest request = new ApiRequest(String.format(buildSitechIdUrl("/sitech-message/v1/message-box/%s"), type));
        uploadWithCallback(request, baseBribery);
    }

    public static void getInteractMessages(int type, int page, ResultCallback baseBribery) {
        int pageSize = 10;
        // Path segments are type, page size, then page: type 2 and page 3 give
        // .../interact/list/2/10/3.
        ApiRequest request = new ApiRequest(String.format(buildSitechIdUrl("/sitech-message/v1/message-box/interact/list/%s/%s/%s"), type, pageSize, page));
        sendRequest(request, baseBribery);
    }

    public static void getTodaySign(ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildMediaUrl("/user/v1/getTodaySign"));
        // The tag lets clearIntegralCache cancel this request together with the other points
        // requests.
        request.setTag("integral");
        sendRequest(request, baseBribery);
    }

    /**
     * 签到
     */
    public static void signIn(ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildMediaUrl("/user/sign/v1"));
        request.setTag("integral");
        postWithCallback(request, baseBribery);
    }

    public static void getMemberInfo(ResultCallback baseBribery) {
        sendRequest(new ApiRequest(buildMediaUrl("/forum/v1/app/user/getMemberInfo")), baseBribery);
    }

    /**
     * 根据userId查询用户
     */
    public static void queryUserById(ResultCallback baseBribery, String userId) {
        ApiRequest request = new ApiRequest(buildAppUrl("/sitechid/v2/user/query"));
        request.put("userId", userId);
        sendRequest(request, baseBribery);
    }

    public static void getVehicleHomeStat(ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildAppUrl("/vehicle/v3/control/home/stat/lite"));
        sendRequest(request, baseBribery);
    }

    /**
     * 获取消息盒子统计
     */
    public static void getMessageStat(ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildSitechIdUrl("/sitech-message/v1/message-box/stat"));
        sendRequest(request, baseBribery);
    }

    /**
     * 获取消息列表
     */
    public static void getMessageList(int type, int page, ResultCallback baseBribery) {
        int pageSize = 10;
        // Same segment order as getInteractMessages without the interact part: type 1 and page 0
        // give .../list/1/10/0.
        ApiRequest request = new ApiRequest(String.format(buildSitechIdUrl("/sitech-message/v1/message-box/list/%s/%s/%s"), type, pageSize, page));
        sendRequest(request, baseBribery);
    }

    /**
     * 获取积分流水
     */
    public static void getIntegralPage(int pageNo, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildMediaUrl("/user/integral/v2"));
        // The caller supplies the page index. Page size is fixed at 20, unlike the message lists,
        // which use 10 in the path.
        request.put("page_index", pageNo);
        request.put("page_size", 20);
        request.setTag("integral");
        sendRequest(request, baseBribery);
    }


    public static void getCurrentUserAllNum(ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/user/getUserAllNum"));
        // The id is read from the signed-in user in UserInfoStore. getUserAllNum calls the same
        // endpoint for any given id.
        request.put("userId", UserInfoStore.getInstance().getUser().getUserId());
        sendRequest(request, baseBribery);
    }

    public static void getUserAllNum(String userId, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/user/getUserAllNum"));
        request.put("userId", userId);
        sendRequest(request, baseBribery);
    }

    public static void getVehicleList(ResultCallback baseBribery) {
        sendRequest(new ApiRequest(buildAppUrl("/vehicle/v4/control/list")), baseBribery);
    }

    /**
     * 获取积分接口
     */
    public static void getMyIntegral(ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildMediaUrl("/user/myIntegral"));
        request.setTag("integral");
        sendRequest(request, baseBribery);
    }

    /**
     * 切换车辆
     */
    public static void switchVehicle(String vin, ResultCallback baseBribery) {
        // The vin is appended to the path as given, with no encoding, so it must already be a
        // valid path segment.
        ApiRequest request = new ApiRequest(buildAppUrl("/vehicle/v4/control/switch/" + vin));
        postWithCallback(request, baseBribery);
    }

    /**
     * 更新用户信息
     */
    public static void updateUserInfoQuiet(@NotNull HashMap<String, String> hashMap, XTHTTPBaseBribery baseBribery) {
        // Same endpoint and field copying as updateUserInfo, but the result goes to an
        // XTHTTPBaseBribery through postWithBribery instead of a ResultCallback.
        ApiRequest request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/user/"));
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            request.put(entry.getKey(), entry.getValue());
        }
        postWithBribery(request, baseBribery);
    }

    public static void updateUserInfo(@NotNull HashMap<String, String> hashMap, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/user/"));
        // There is no null check here, unlike getAreaInfo, so a null map throws
        // NullPointerException at entrySet.
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            request.put(entry.getKey(), entry.getValue());
        }
        postWithCallback(request, baseBribery);
    }

}
