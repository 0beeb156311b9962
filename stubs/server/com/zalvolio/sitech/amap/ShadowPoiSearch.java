// Stands in for AMap's search servers under Robolectric: keyword place search answered from the backend stand-in.
package com.zalvolio.sitech.amap;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Answers searchPOIAsyn from the local Places data instead of AMap's servers: the query string and
 * bound centre (NaN when no bound or centre is set) pick the places, and the result reaches the
 * listener through Places.post.
 */
@Implements(PoiSearch.class)
public class ShadowPoiSearch {
    @RealObject
    private PoiSearch real;
    private PoiSearch.SearchBound bound;
    private PoiSearch.OnPoiSearchListener listener;

    @Implementation
    protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void setBound(PoiSearch.SearchBound bound) {
        this.bound = bound;
    }

    /** Places holding the keyword, nearest to the bound's centre first. */
    @Implementation
    protected void searchPOIAsyn() {
        PoiSearch.Query query = real.getQuery();
        double lat = bound != null && bound.getCenter() != null ? bound.getCenter().getLatitude() : Double.NaN;
        double lng = bound != null && bound.getCenter() != null ? bound.getCenter().getLongitude() : Double.NaN;
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (Map<String, Object> place : Places.search(query.getQueryString(), lat, lng)) {
            pois.add(Places.poi(place));
        }
        PoiResult result = PoiResult.createPagedResult(query, bound, new ArrayList<>(), new ArrayList<>(),
                query.getPageSize(), 1, pois);
        PoiSearch.OnPoiSearchListener target = listener;
        Places.post(() -> {
            if (target != null) {
                target.onPoiSearched(result, Places.SUCCESS);
            }
        });
    }
}
