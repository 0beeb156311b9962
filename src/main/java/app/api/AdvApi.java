/*
 * Fetches advert lists for three app screens. Each public method differs only in the page code,
 * version and platform code it passes. The shared requestAdvs sends them to one media-URL endpoint
 * with a fixed client id.
 */
package app.api;

import android.content.Context;

import common.ResultCallback;
import request.ApiRequest;

public class AdvApi extends BaseApi {

    public static void fetchHomePage(Context context, ResultCallback callback) {
        requestAdvs(context, "1002_ANDROID_home_page", "v.1.0.1", "1002", callback);
    }
    public static void fetchFanliaoPage(Context context, ResultCallback callback) {
        requestAdvs(context, "1001_ANDROID_fanliao_page", "v.1.0.0", "1001", callback);
    }
    public static void fetchKaijiDonghuaPage(Context context, ResultCallback callback){
        requestAdvs(context, "1001_ANDROID_kaijidonghua_page", "v.1.0.0", "1001", callback);
    }
    private static void requestAdvs(Context context, String pageCode, String version, String platformCode, ResultCallback callback) {
        String url = buildMediaUrl("/common/advs/query/advs/list");
        ApiRequest request = new ApiRequest(url);
        request.put("platformCode", platformCode);
        request.put("version", version);
        // clientId is the same fixed value for every page.
        request.put("clientId", "2");
        request.put("pageCode", pageCode);
        sendRequest(request, callback);
    }
}
