/*
 * Routes HTTP calls through NetClient and screens the status code before the caller sees it. Each
 * public send method (GET, POST, PUT, DELETE) wraps the caller's callback in a NetCallback. Its
 * success branch first runs handleErrorResponse, which consumes codes 401, 403 and 500; any other
 * code reaches the caller as a raw HttpResult. The *WithBribery variants add toResponseCallback,
 * which parses that HttpResult into typed data or error data. The URL builders prefix an ApiConfig
 * host, and the timestamp helpers reuse sendRequest against the id host.
 */
package app.api;

import android.app.Activity;
import android.content.Context;

import app.http.HttpResult;
import app.account.AccountKickHelper;
import app.session.UserSession;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.net.NetClient;
import cn.talririx.library.net.model.BaseHttpBean;
import cn.talririx.library.net.model.HttpCallback;
import cn.talririx.library.net.model.XTBaseHttpResponse;
import cn.talririx.library.net.model.XTHTTPBaseBribery;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.model.bean.ServiceTimestampBean;
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.SignUtil;
import com.zalvolio.sitech.view.ProgressDialogManager;

import network.NetCallback;
import request.ApiRequest;
import app.util2.Logger2;
import common.ResultCallback;

public class BaseApi {


    /**
     * Typed DELETE: the bribery receives parsed data through toResponseCallback instead of the raw
     * HttpResult.
     */
    public static  <T> void deleteWithBribery(final ApiRequest request, final XTHTTPBaseBribery<T> baseBribery){
        deleteWithCallback(request,BaseApi.toResponseCallback(baseBribery));
    }

    /**
     * Always uses the plain delete variant, since issetParam is false.
     */
    public static void deleteWithCallback(final ApiRequest request, final ResultCallback baseBribery){
        deleteRequest(request, false, baseBribery);
    }

    /**
     * issetParam picks NetClient.deleteWithParams over delete, and the response handling is the
     * same either way. A null callback is allowed because each branch checks it before calling.
     */
    public static void deleteRequest(final ApiRequest request, boolean issetParam, final ResultCallback callback){
        NetCallback netCallback=new NetCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                // When a code is consumed, the caller's callback is invoked only by
                // handleErrorResponse itself or by whatever UserSession does with the queued
                // request.
                if(handleErrorResponse(response,request,callback)){
                    return ;
                }
                if(callback!=null){
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures are logged through Logger2 before the callback sees them.
                Logger2.log(e);
                if(callback!=null){
                    callback.onFailure(e);
                }
            }
        };
        if(issetParam){
            new NetClient().deleteWithParams(request, netCallback);
        }else{
            new NetClient().delete(request, netCallback);
        }
    }

    /**
     * Each builder prefixes one ApiConfig host and appends the rapi path unchanged.
     */
    static String buildForumUrl(String rapi) {
        return joinUrl(ApiConfig.FORUM_HOST, rapi);
    }

    static String buildAppUrl(String rapi) {
        return joinUrl(ApiConfig.APP_HOST, rapi);
    }

    static String buildHostUrl(String rapi) {
        return joinUrl(ApiConfig.HOST_URL, rapi);
    }

    static String buildSecureUrl(String rapi) {
        return joinUrl(ApiConfig.SECURE_HOST, rapi);
    }

    static String buildMediaUrl(String rapi) {
        return joinUrl(ApiConfig.MEDIA_HOST, rapi);
    }

    public static String buildSitechIdUrl(String rapi) {
        return joinUrl(ApiConfig.SITECHID_HOST, rapi);
    }

    /**
     * This is plain concatenation with no separator added or trimmed. rapi must therefore begin
     * with whatever separator the host lacks, for example a host with no trailing slash plus
     * "/forum/v1/app/callcenter".
     */
    private static String joinUrl(String host, String rapi){
        return String.format("%s%s", host, rapi);
    }


    /**
     * 发送请求，直接回调http请求的 响应Json数据
     * @param request
     * @param callback
     * @param <T>
     */
    public static <T> void sendWithHttpCallback(final ApiRequest request, final HttpCallback<T> callback){
        // This GET hands success to HttpCallback as three values: the status code, the body parsed
        // into BaseHttpBean, and the HttpResult itself.
        NetClient netClient=new NetClient();
        netClient.get(request, new NetCallback() {
            @Override
            public void onSuccess(final HttpResult response) {
                // For 403 this inner callback goes to UserSession. If it later receives an
                // HttpResult, that result is used; any other object falls back to this first
                // response. For 500 its onFailure forwards to callback.onFail.
                if(handleErrorResponse(response,request,new ResultCallback(){
                    @Override
                    public void onSuccess(Object result) {
                        if(callback!=null){
                            HttpResult delivered = result instanceof HttpResult ? (HttpResult) result : response;
                            BaseHttpBean baseHttpBean= GsonUtils.fromJson(delivered.getResponseText(), BaseHttpBean.class);
                            callback.onSuccess(delivered.getCode(),baseHttpBean,delivered);
                        }
                    }

                    @Override
                    public void onFailure(Object errorMsg) {
                        super.onFailure(errorMsg);
                        if(callback!=null){
                            callback.onFail(errorMsg);
                        }
                    }
                })){
                    return ;
                }

                if(callback!=null){
                    // Every code that is not consumed arrives here, including 4xx codes other than
                    // 401 and 403, so HttpCallback must check the code itself.
                    BaseHttpBean baseHttpBean= GsonUtils.fromJson(response.getResponseText(), BaseHttpBean.class);
                    callback.onSuccess(response.getCode(),baseHttpBean,response);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(callback!=null){
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * Typed GET, built from sendRequest plus toResponseCallback.
     */
    public static <T> void getWithBribery(final ApiRequest request, final XTHTTPBaseBribery<T> baseBribery){
        sendRequest(request,BaseApi.toResponseCallback(baseBribery));
    }

    /**
     * Untyped GET. The callback gets the raw HttpResult for any code that handleErrorResponse does
     * not consume, and gets the exception on a transport failure.
     */
    public static void sendRequest(final ApiRequest request, final ResultCallback callback){
        NetClient netClient=new NetClient();
        netClient.get(request, new NetCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                if(handleErrorResponse(response,request,callback)){
                    return ;
                }

                if(callback!=null){
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(callback!=null){
                    callback.onFailure(e);
                }
            }
        });
    }


    /**
     * Handles the session-expiry path for business code 10008010. It hands the server message to
     * AccountKickHelper.handleKick, cancels all NetClient calls, then clears the requests queued
     * in UserSession.
     */
    private static void clearSession(String message) {
        ((AppApplication) XTBaseApplication.getInstance()).getCurrentActivity();
        AccountKickHelper.handleKick(message);
        NetClient.cancelAll();
        UserSession.getInstance().clearRequests();
    }

    /**
     * @param response
     * @param request
     * @param callback
     * @return true 已处理/false 未处理
     */
    private static boolean handleErrorResponse(final HttpResult response,ApiRequest request,final ResultCallback callback) {
        // Returns true when the code was consumed, and callers then skip callback.onSuccess. Only
        // 401, 403 and 500 are consumed; for example, 200 or 404 fall out of the switch with false
        // and pass through.
        boolean deal = false;
        switch (response.getCode()) {
            case 401: {
                // The body is parsed as XTBaseHttpResponse. Business code 10008010 takes the kick
                // path with the server message. Any other body, including one that parses to null,
                // triggers logoutOnError.
                XTBaseHttpResponse baseHttpResponse = GsonUtils.fromJson(response.getResponseText(), XTBaseHttpResponse.class);
                if (baseHttpResponse != null && baseHttpResponse.getCode() == 10008010) {
                    //账号登录失效：10008010 提示框
                    clearSession(baseHttpResponse.getMessage());
                } else {
                    logoutOnError();
                }
                deal = true;
            }
            break;
            case 403://刷新token接口被拒时按登录失效处理，其余请求交给会话队列
                // This matches only the exact URL built for the refresh-token endpoint. A rejected
                // refresh therefore ends the session by the same 10008010 rule as 401 instead of
                // being queued again.
                if (request != null && buildSitechIdUrl("/sitechid/v2/refreshtoken").equals(request.getUrl())) {
                    XTBaseHttpResponse baseHttpResponse = GsonUtils.fromJson(response.getResponseText(), XTBaseHttpResponse.class);
                    if (baseHttpResponse != null && baseHttpResponse.getCode() == 10008010) {
                        //账号登录失效：10008010 提示框
                        clearSession(baseHttpResponse.getMessage());
                    } else {
                        logoutOnError();
                    }
                } else {
                    // Every other 403 request is passed, with its callback, to
                    // UserSession.addRequest, and no callback fires here.
                    UserSession.getInstance().addRequest(request, callback);
                }
                deal = true;
                break;
            case 500: {
                // Work is posted to the current activity's UI thread, so the dialog is dismissed
                // and the failure delivered on the main thread; this needs a current activity.
                AppApplication appApplication = (AppApplication) XTBaseApplication.getInstance();
                Activity activity = appApplication.getCurrentActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.getInstance().dismiss();
                        if (callback != null) {
                            // The callback receives an Exception with a fixed message, and the
                            // response body is not passed on.
                            callback.onFailure(new Exception("\u670d\u52a1\u5f02\u5e38"));
                        }
                    }
                });
            }
            deal = true;
            break;
        }
        return deal;
    }

    /**
     * Returns early when already on the login page, so repeated auth errors do not start another
     * logout. Exceptions are logged and swallowed, so the response callback still returns
     * normally.
     */
    private static void logoutOnError() {
        try {
            if (AccountKickHelper.isOnLoginPage()) {
                return;
            }
            AccountKickHelper.logoutAndNavigateToLogin();
            NetClient.cancelAll();
            UserSession.getInstance().clearRequests();
        } catch (Exception e) {
            Logger2.log(e);
        }
    }


    /**
     * Adapts a typed XTHTTPBaseBribery to the untyped ResultCallback that the send methods use.
     */
    private static <T> ResultCallback toResponseCallback(final XTHTTPBaseBribery<T> baseBribery){
        return new ResultCallback() {

            @Override
            public void onSuccess(Object result) {

                if(result instanceof HttpResult){
                    HttpResult httpResult=(HttpResult) result;
                    // Only 200, 201 and 202 count as success. For example, a 404 passed through by
                    // handleErrorResponse goes to onErrorData with its body parsed as
                    // XTHttpResponse<Object>.
                    if(httpResult.getCode()==200||httpResult.getCode()==201||httpResult.getCode()==202){
                        XTHttpResponse httpResponse = new GsonBuilder().create().fromJson(httpResult.getResponseText(), new TypeToken<XTHttpResponse<T>>(){}.getType());
                        // A body that parses to null still calls onSuccessData, with a null
                        // message and null data.
                        baseBribery.onSuccessData(httpResult.getCode(),httpResponse == null ? null : httpResponse.getMessage(),httpResponse == null ? null : (T) httpResponse.getData());
                    }else{
                        XTHttpResponse errorHttpResponse = new GsonBuilder().create().fromJson(httpResult.getResponseText(), new TypeToken<XTHttpResponse<Object>>(){}.getType());
                        baseBribery.onErrorData(httpResult.getCode(),   errorHttpResponse);
                    }


                }else{
                    // A success value that is not an HttpResult is forwarded to the bribery as a
                    // failure.
                    baseBribery.onFailure(result);
                }




            }

            @Override
            public void onFailure(Object errorMsg) {
                super.onFailure(errorMsg);
                baseBribery.onFailure(errorMsg);
            }

            @Override
            public void onLoading(long count, long current, String rate) {
                super.onLoading(count, current, rate);
                // Progress counts are relayed to the bribery unchanged.
                baseBribery.onLoading(count,current,rate);
            }
        };
    }

    /**
     * post请求
     * @param request
     * @param callback
     */
    public static <T> void postWithBribery(final ApiRequest request, final XTHTTPBaseBribery<T> callback){
        postWithCallback(request,BaseApi.toResponseCallback(callback));
    }

    /**
     * POST. Transport failures are logged through Logger2 before reaching the callback.
     */
    public static void postWithCallback(final ApiRequest request, final ResultCallback callback) {
        new NetClient().post(request, new NetCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                if(handleErrorResponse(response,request,callback)){
                    return ;
                }
                if(callback!=null){
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger2.log(e);
                if(callback!=null){
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Sends a PUT despite the name, through uploadRequest with issetParam false.
     */
    public static <T> void uploadWithBribery(final ApiRequest request, final XTHTTPBaseBribery<T> baseBribery){
        uploadWithCallback(request,BaseApi.toResponseCallback(baseBribery));
    }

    public static void uploadWithCallback(final ApiRequest request, final ResultCallback baseBribery){
        uploadRequest(request, false, baseBribery);
    }

    /**
     * issetParam picks NetClient.putWithParams over put, and the result handling matches
     * deleteRequest.
     */
    public static void uploadRequest(final ApiRequest request, boolean issetParam, final ResultCallback callback){
        NetCallback netCallback=new NetCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                if(handleErrorResponse(response,request,callback)){
                    return ;
                }
                if(callback!=null){
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger2.log(e);
                if(callback!=null){
                    callback.onFailure(e);
                }
            }
        };
        if(issetParam){
            new NetClient().putWithParams(request, netCallback);
        }else{
            new NetClient().put(request, netCallback);
        }
    }

    /**
     * 获取数据中心的时间戳，然后作签字和salt添加;
     *
     * @param context
     * @param callback
     */
    public static void fetchSignedTimestamp(final Context context, final String userId, final ResultCallback callback) {
        // Fetches the server timestamp and salt, signs them with SignUtil using context and
        // userId, and passes the resulting sign String to the callback.
        requestTimestamp(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The cast relies on sendRequest's success path, which delivers an HttpResult.
                HttpResult httpResult = (HttpResult) result;
                ServiceTimestampBean serviceTimestampBean = GsonUtils.fromJson(httpResult.getResponseText(), ServiceTimestampBean.class);
                // A body with no data object is reported as a failure and no signing happens. A
                // request failure object is forwarded as it is.
                if (serviceTimestampBean != null && serviceTimestampBean.getData() != null) {
                    String sign = SignUtil.sign(context, userId, serviceTimestampBean.getData().getTimestamp(), serviceTimestampBean.getData().getSalt());
                    if (callback != null) {
                        callback.onSuccess(sign);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("");
                    }
                }
            }

            @Override
            public void onFailure(Object failure) {
                super.onFailure(failure);
                if (callback != null) {
                    callback.onFailure(failure);
                }
            }
        });
    }

    public static void fetchTimestamp(Context context, final ResultCallback baseBribery) {
        // Performs the same fetch without signing, and the callback receives the whole
        // ServiceTimestampBean; the context parameter is not used.
        requestTimestamp(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                HttpResult httpResult = (HttpResult) result;
                ServiceTimestampBean serviceTimestampBean = GsonUtils.fromJson(httpResult
                        .getResponseText(), ServiceTimestampBean.class);
                if (serviceTimestampBean != null && serviceTimestampBean.getData() != null) {
                    if (baseBribery != null) {
                        baseBribery.onSuccess(serviceTimestampBean);
                    }
                } else {
                    if (baseBribery != null) {
                        baseBribery.onFailure("");
                    }
                }
            }

            @Override
            public void onFailure(Object failure) {
                super.onFailure(failure);
                if (baseBribery != null) {
                    baseBribery.onFailure(failure);
                }
            }
        });
    }


    private static void requestTimestamp(ResultCallback baseBribery) {
        // GET to the id host's timestamp endpoint. It shares sendRequest's screening, so 401, 403
        // and 500 responses never reach the timestamp parsers.
        BaseApi.sendRequest(new ApiRequest(BaseApi.buildSitechIdUrl("/sitechid/v5/timestamp")),baseBribery);
    }

    /**
     * Returns api unchanged.
     */
    static String identity(String api) {
        return api;
    }



}
