/*
 * Wraps OkHttp. Each public verb method delegates to a private do method, which rejects a null
 * request through the callback, stamps a method name on the ApiRequest, builds an OkHttp request
 * and enqueues it on the shared client from HttpManager. buildRequest turns that method name into
 * URL parameters and a body; the two PARA2URL names move the parameters into the URL and then fall
 * through to the real verb. Results arrive asynchronously on OkHttp's callback threads, as an
 * HttpResult passed to onSuccess or an exception passed to onFailure. Downloads instead build a
 * client from HttpManager's builder, with a progress interceptor added.
 */
package cn.talririx.library.net;

import android.content.Context;

import java.io.IOException;

import network.NetCallback;

import request.ApiRequest;

import app.http.HttpResult;
import app.http.ProgressResponseBody;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetClient {

    /**
     * Get/post等方法共用的请求入队方法
     *
     * @param request      请求数据
     * @param httpCallback 回调
     */
    private void enqueueRequest(final ApiRequest request, final Request.Builder requestBuilder, final NetCallback httpCallback) {
        // The ApiRequest that buildRequest set as the tag is what cancelByTag later matches
        // against.
        getHttpClient(request).newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (httpCallback != null) {
                    // The IOException is wrapped in a plain Exception here, whereas doDownload
                    // passes it on unwrapped.
                    httpCallback.onFailure(new Exception(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // OkHttp calls onResponse for any HTTP status, so error codes also reach
                // onSuccess; the body is read into the result by loadBytes before the callback
                // runs.
                if (httpCallback != null) {
                    HttpResult httpResult = new HttpResult();
                    httpResult.setCall(call);
                    httpResult.setResponse(response);
                    httpResult.loadBytes(response);
                    httpCallback.onSuccess(httpResult);
                } else {
                    // Closing the response when nobody consumes it releases its connection back to
                    // the client.
                    response.close();
                }
            }
        });
    }


    /**
     * Cancel given tag request
     */
    public static void cancelByTag(Object tag) {
        // At most one call is cancelled. A match among the queued calls returns without checking
        // the running ones, and the running loop stops at its first match. A null tag throws, and
        // because tags are ApiRequest objects, matching relies on ApiRequest.equals.
        OkHttpClient client = HttpManager.getInstance().getClient();

        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
                return;
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
                break;
            }
        }
    }

    public static void cancelAll() {
        OkHttpClient client = HttpManager.getInstance().getClient();
        // Cancels every queued and running call on the shared client.
        client.dispatcher().cancelAll();
    }


    /**
     * 根据参数，构建出一个basic request builder.
     *
     * @param request 请求数据
     * @return request builder
     */
    private Request.Builder buildRequest(ApiRequest request) {

        // Reads the method name the calling do method just set, so that assignment must happen
        // before this call.
        Request.Builder builder = new Request.Builder();
        builder.tag(request);

        //构建builder
        switch (request.getMethod()) {
            case "GET":
                // GET has no body; its parameters go into the URL, and OkHttp's builder already
                // defaults to GET.
                request.buildUrlWithParams();
                break;
            // Falls through on purpose: the parameters move into the URL, the name becomes DELETE,
            // and then the DELETE case sends a request with no body.
            case "DELETE_PARA2URL":
                request.buildUrlWithParams();
                request.setMethod("DELETE");
            case "DELETE":
                builder.delete();
                break;
            // Also falls through, so PUT_PARA2URL sends a body from getBodyBuilder even after its
            // parameters have moved into the URL.
            case "PUT_PARA2URL":
                request.buildUrlWithParams();
                request.setMethod("PUT");
            case "PUT":
                builder.put(request.createRequestBody(request.getBodyBuilder().toString()));
                break;
            case "POST":
                // The body is chosen in order: multipart first, then JSON, then the form-encoded
                // text from the body builder.
                RequestBody body = request.hasMultipartBody() ? request.getMultipartBody() // form-data
                        : (request.hasJsonBody() ? request.createRequestBody(request.getJsonBody()) // json
                        : request.createRequestBody(request.getBodyBuilder().toString())); // form-urlencoded
                builder.post(body);
                break;
        }

        // The URL is set after the switch because buildUrlWithParams rewrites the request's URL in
        // place.
        builder.url(request.getUrl());

        return builder;
    }

    /**
     * A null request is reported to the callback on the caller's own thread, before anything is
     * sent.
     */
    private void doDelete(ApiRequest request, NetCallback httpCallback) {
        if (null == request) {
            httpCallback.onFailure(new Exception("request error"));
            return;
        }

        // This changes the caller's ApiRequest, so a request reused with another verb keeps
        // whichever method name was set last.
        request.setMethod("DELETE");
        enqueueRequest(request, buildRequest(request), httpCallback);
    }


    /**
     * 格式化待删除参数到Url
     *
     * @param request
     * @param httpCallback
     */

    private void doDeleteWithParams(ApiRequest request, NetCallback httpCallback) {
        if (null == request) {
            httpCallback.onFailure(new Exception("request error"));
            return;
        }
        request.setMethod("DELETE_PARA2URL");
        enqueueRequest(request, buildRequest(request), httpCallback);
    }

    /**
     * 文件下载
     *
     * @param request 请求参数
     * @param fileCallback 回调方法
     */
    private void doDownload(ApiRequest request, final NetCallback fileCallback) {
        if (null == request) {
            fileCallback.onFailure(new Exception("no request"));
            return;
        }


        // Downloads are always GET, so any parameters are put into the URL.
        request.setMethod("GET");
        OkHttpClient.Builder builder = clientBuilderFor(request);
        // 通过网络拦截器包装响应体以回调下载进度
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(
                        new ProgressResponseBody(response.body(), new ProgressResponseBody.ProgressListener() {
                            @Override
                            public void onProgress(long bytesProgress, long totalSize, boolean done) {
                                if (fileCallback != null) {
                                    fileCallback.onProgress(bytesProgress, totalSize);
                                }
                            }
                        })).build();
            }
        });

        OkHttpClient client = builder.build();
        client.newCall(buildRequest(request).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (fileCallback != null) {
                    fileCallback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (fileCallback != null) {
                    HttpResult httpResult = new HttpResult();
                    httpResult.setCall(call);
                    httpResult.setResponse(response);
                    httpResult.loadBytes(response);
                    fileCallback.onSuccess(httpResult);
                } else {
                    response.close();
                }
            }
        });

    }

    private OkHttpClient getHttpClient(ApiRequest request) {

        // Every enqueued request shares the one client HttpManager holds, whatever the request.
        return HttpManager.getInstance().getClient();

    }

    private OkHttpClient.Builder clientBuilderFor(ApiRequest request) {

        return newClientBuilder(request);
    }

    private OkHttpClient.Builder newClientBuilder(ApiRequest request) {
        return HttpManager.getInstance().getClientBuilder();
    }

    private void doGet(ApiRequest request, NetCallback httpCallback) {
        if (null == request) {
            httpCallback.onFailure(new Exception("request error"));
            return;
        }

        request.setMethod("GET");
        enqueueRequest(request, buildRequest(request), httpCallback);
    }


    /**
     * Passes the context and debug flag to HttpManager, which supplies every client this class
     * uses.
     */
    public static void init(Context context, boolean debug) {

        HttpManager.getInstance().init(context, debug);
    }

    /**
     * 执行http post请求
     *
     * @param request      请求数据
     * @param httpCallback 回调
     */
    private void doPost(ApiRequest request, NetCallback httpCallback) {
        if (null == request) {
            httpCallback.onFailure(new Exception("request error"));
            return;
        }

        request.setMethod("POST");
        enqueueRequest(request, buildRequest(request), httpCallback);
    }

    /**
     * 执行request
     *
     * @param request      请求数据
     * @param httpCallback 回调
     */
    private void doPut(ApiRequest request, final NetCallback httpCallback) {
        if (request == null) {
            httpCallback.onFailure(new Exception("request error"));
            return;
        }

        request.setMethod("PUT");
        enqueueRequest(request, buildRequest(request), httpCallback);
    }


    /**
     * 执行request,put的参数格式化到url后面
     *
     * @param request      请求数据
     * @param httpCallback 回调
     */
    private void doPutWithParams(ApiRequest request, NetCallback httpCallback) {
        if (null == request) {
            httpCallback.onFailure(new Exception("request error"));
            return;
        }

        request.setMethod("PUT_PARA2URL");
        enqueueRequest(request, buildRequest(request), httpCallback);
    }

    public void delete(ApiRequest request, NetCallback httpCallback) {
        doDelete(request, httpCallback);
    }

    /**
     * DELETE请求参数直接追加到URL后面
     *
     * @param request
     * @param httpCallback
     */
    public void deleteWithParams(ApiRequest request, NetCallback httpCallback) {
        doDeleteWithParams(request, httpCallback);
    }

    public void get(ApiRequest request, NetCallback httpCallback) {
        doGet(request, httpCallback);
    }

    public void getByUrl(String url, NetCallback callback) {
        // Builds a new request from the URL alone, so it carries only what the ApiRequest
        // constructor sets up.
        this.get(new ApiRequest(url), callback);
    }

    public void download(ApiRequest fileRequest, NetCallback callback) {
        this.doDownload(fileRequest, callback);
    }

    public void post(ApiRequest request, NetCallback httpCallback) {
        doPost(request, httpCallback);
    }

    /**
     * 请求提交数据到指定URL
     *
     * @param url
     * @param callback
     */
    public void postByUrl(String url, NetCallback callback) {
        // Like getByUrl, the request starts from the URL alone, so the POST body comes from an
        // otherwise untouched ApiRequest.
        this.post(new ApiRequest(url), callback);
    }

    public void put(ApiRequest request, NetCallback httpCallback) {
        doPut(request, httpCallback);
    }

    /**
     * PUT请求参数直接追加到URL后面
     *
     * @param request
     * @param httpCallback
     */
    public void putWithParams(ApiRequest request, NetCallback httpCallback) {
        doPutWithParams(request, httpCallback);
    }

    /**
     * postRequest 效果与post相同
     *
     * @param request      请求数据
     * @param httpCallback 回调
     */
    public void postRequest(ApiRequest request, NetCallback httpCallback) {
        doPost(request, httpCallback);
    }


}
