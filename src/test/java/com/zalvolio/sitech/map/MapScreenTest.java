package com.zalvolio.sitech.map;

import com.amap.api.location.AMapLocation;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Stations;
import com.zalvolio.sitech.module.map.ChargeStationMapActivity;
import com.zalvolio.sitech.view.CustomSearchStationMapView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MapScreenTest extends MapTest {

    @After
    public void forgetLocation() {
        ChargeStationMapActivity.currentLocation = null;
    }

    /** Typing in the map screen's search box lists the stand-in's matching stations, nearest first. */
    @Test
    public void searchListsMatchingStations() throws Exception {
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(39.909);
        here.setLongitude(116.65);
        ChargeStationMapActivity.currentLocation = here;
        ChargeStationMapActivity activity = Robolectric.buildActivity(ChargeStationMapActivity.class).setup().get();
        CustomSearchStationMapView search = activity.findViewById(R.id.id_custom_search);
        search.searchEdit.setText("思特");
        waitFor(() -> search.adapter.getItemCount() == 2);
        assertEquals("BJ004", ((Stations.Data) search.adapter.getItem(0)).getStationCode());
        assertEquals("BJ001", ((Stations.Data) search.adapter.getItem(1)).getStationCode());
    }
}
