/*
 * Resolves a caller-supplied relative path with buildSecureUrl and sends it with sendRequest, with
 * the result going to the callback.
 */
package app.api;

import common.ResultCallback;
import request.ApiRequest;

public class PathApi extends BaseApi{

    public static void requestPath(ResultCallback callback,String relativePath) {
        ApiRequest request = new ApiRequest(buildSecureUrl(relativePath));
        sendRequest(request, callback);
    }
}
