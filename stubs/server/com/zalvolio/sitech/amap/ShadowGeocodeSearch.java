// Stands in for AMap's search servers under Robolectric: reverse geocoding answered from the backend stand-in.
package com.zalvolio.sitech.amap;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(GeocodeSearch.class)
public class ShadowGeocodeSearch {
    private GeocodeSearch.OnGeocodeSearchListener listener;

    @Implementation
    protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The address of the place nearest to the point; no POI when the stand-in holds none. */
    @Implementation
    protected void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeAddress address = new RegeocodeAddress();
        List<PoiItem> pois = new ArrayList<>();
        // The query's radius is ignored, so the nearest held place answers however far away it
        // lies, whereas AMap looks only within that radius of the point.
        Map<String, Object> place = Places.nearest(query.getPoint().getLatitude(), query.getPoint().getLongitude());
        if (place != null) {
            address.setCity(String.valueOf(place.get("city")));
            address.setDistrict(String.valueOf(place.get("adName")));
            address.setFormatAddress(place.get("city") + "" + place.get("adName") + place.get("address"));
            pois.add(Places.poi(place));
        }
        address.setPois(pois);
        RegeocodeResult result = new RegeocodeResult(query, address);
        GeocodeSearch.OnGeocodeSearchListener target = listener;
        Places.post(() -> {
            if (target != null) {
                target.onRegeocodeSearched(result, Places.SUCCESS);
            }
        });
    }
}
