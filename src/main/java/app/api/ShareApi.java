/*
 * Posts a share-success notice to the mall host, sending the caller's shareInfo string unchanged
 * as one field, with the outcome returned only through the callback.
 */
package app.api;

import com.zalvolio.sitech.net.config.ApiConfig;

import common.ResultCallback;
import request.ApiRequest;

public class ShareApi extends BaseApi {

    /**
     * 通知接口调用结果
     *
     * @param shareInfo
     * @param baseBribery
     */
    public static void notifyShareSuccess(String shareInfo, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/wx/v1/shareSuccessNotify"));
        request.put("shareInfo", shareInfo);
        postWithCallback(request, baseBribery);
    }
}
