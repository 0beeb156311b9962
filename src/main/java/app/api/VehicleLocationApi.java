/*
 * Sends vehicle location and settings requests to the app host. The class does not extend BaseApi,
 * so it calls BaseApi's static builders and senders directly. The current and history lists, trip
 * map, location upload and two settings calls each build one ApiRequest and pass it on with the
 * callback.
 */
package app.api;

import common.ResultCallback;
import request.ApiRequest;

/**
 * 车辆定位相关接口
 */
public class VehicleLocationApi {

    public static void getCurrentLocations(double lat, double lng, int distance, int type, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(BaseApi.buildAppUrl("/vehicle/v3/location/list/current"));
        request.put("lat", lat);
        request.put("lng", lng);
        request.put("distance", distance);
        request.put("type", type);
        BaseApi.sendRequest(request, baseBribery);
    }

    public static void getSettingItems(String type, ResultCallback baseBribery) {
        // The caller's value goes in the item field. updateHiddenItem uses the same settings URL
        // but sends through uploadWithCallback with a single lat_fl_invisible_app field.
        ApiRequest request = new ApiRequest(BaseApi.buildAppUrl("/vehicle/v2/settings/items"));
        request.put("item", type);
        BaseApi.sendRequest(request, baseBribery);
    }

    /**
     * 上传隐藏车辆接口
     *
     * @param isHidden    车辆隐藏标志
     * @param baseBribery
     */
    public static void updateHiddenItem(String isHidden, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(BaseApi.buildAppUrl("/vehicle/v2/settings/items"));
        request.put("lat_fl_invisible_app", isHidden);
        BaseApi.uploadWithCallback(request, baseBribery);
    }

    public static void getTripMap(String vin, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(BaseApi.buildAppUrl("/vehicle/v4/map/trip/fanliao"));
        request.put("vin", vin);
        BaseApi.sendRequest(request, baseBribery);
    }

    public static void getHistoryLocations(int distance, String beginTime, String endTime, String userId, int type, String vin, int pageIndex, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(BaseApi.buildAppUrl("/vehicle/v3/location/list/history"));
        request.put("distance", distance);
        request.put("beginTime", beginTime);
        request.put("endTime", endTime);
        request.put("userId", userId);
        request.put("type", type);
        request.put("vin", vin);
        request.put("pageIndex", pageIndex);
        // Page size is fixed at 10 and sent as the string "10", while pageIndex and the other ints
        // go in as numbers.
        request.put("pageSize", String.valueOf(10));
        BaseApi.sendRequest(request, baseBribery);
    }

    public static void uploadLocation(double lat, double lng, String userId, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(BaseApi.buildAppUrl("/vehicle/v2/location/upload"));
        // Coordinates become strings by concatenation, so 31.2 is sent as "31.2";
        // getCurrentLocations passes its doubles unconverted.
        request.put("lat", lat + "");
        request.put("lng", lng + "");
        request.put("userId", userId);
        BaseApi.sendRequest(request, baseBribery);
    }

}
