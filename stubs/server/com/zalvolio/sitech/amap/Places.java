// Stands in for AMap's search servers under Robolectric: the places the backend stand-in holds, as AMap search types.
package com.zalvolio.sitech.amap;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.MapRoutes;

/**
 * Reads server.MapRoutes (shared with the sandbox by AppTestRunner) and answers on the main
 * thread, as the SDK delivers its results.
 */
final class Places {
    /** AMapException.CODE_AMAP_SUCCESS */
    static final int SUCCESS = 1000;

    private Places() {
    }

    static List<Map<String, Object>> search(String keyword, double lat, double lng) {
        MapRoutes routes = BackendServer.area(MapRoutes.class);
        return routes == null ? new ArrayList<>() : routes.searchPlaces(keyword, lat, lng);
    }

    static Map<String, Object> nearest(double lat, double lng) {
        MapRoutes routes = BackendServer.area(MapRoutes.class);
        return routes == null ? null : routes.nearestPlace(lat, lng);
    }

    static LatLonPoint point(Map<String, Object> place) {
        return new LatLonPoint((double) place.get("lat"), (double) place.get("lng"));
    }

    static PoiItem poi(Map<String, Object> place) {
        PoiItem item = new PoiItem(String.valueOf(place.get("name")), point(place), String.valueOf(place.get("name")),
                String.valueOf(place.get("address")));
        item.setCityName(String.valueOf(place.get("city")));
        item.setAdName(String.valueOf(place.get("adName")));
        return item;
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
