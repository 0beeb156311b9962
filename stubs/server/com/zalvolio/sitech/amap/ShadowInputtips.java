// Stands in for AMap's search servers under Robolectric: input tips answered from the backend stand-in.
package com.zalvolio.sitech.amap;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(Inputtips.class)
public class ShadowInputtips {
    @RealObject
    private Inputtips real;
    private Inputtips.InputtipsListener listener;

    @Implementation
    protected void setInputtipsListener(Inputtips.InputtipsListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void requestInputtipsAsyn() {
        InputtipsQuery query = real.getQuery();
        List<Tip> tips = new ArrayList<>();
        // The query's city is not used, so tips can come from any held place, whereas AMap's
        // Inputtips narrows tips by that city.
        for (Map<String, Object> place : Places.search(query.getKeyword(), Double.NaN, Double.NaN)) {
            Tip tip = new Tip();
            tip.setID(String.valueOf(place.get("name")));
            tip.setName(String.valueOf(place.get("name")));
            tip.setAddress(String.valueOf(place.get("address")));
            tip.setDistrict(place.get("city") + "" + place.get("adName"));
            tip.setPostion(Places.point(place));
            tips.add(tip);
        }
        Inputtips.InputtipsListener target = listener;
        Places.post(() -> {
            if (target != null) {
                target.onGetInputtips(tips, Places.SUCCESS);
            }
        });
    }
}
