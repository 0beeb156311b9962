/*
 * Checks the map screens reached from the main screen's home page, using helpers of the map base
 * class to bind a car, open the main screen, wait and read what the backend received. The first
 * test searches a place in the map screen's search view and sends it to a car. The second taps the
 * map to open the nearest place and taps elsewhere to close it. The third checks that the car map
 * page holds a map view.
 */
package com.zalvolio.sitech.map;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.module.map.MapActivity;
import com.zalvolio.sitech.module.map.MapNewActivity;
import com.zalvolio.sitech.view.CustomSearchButtonMapView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The destination pages opened from the main screen's home page. */
public class DestinationTest extends MapTest {

    /** A place searched by name is shown in the bottom panel and sent to a high-configuration car. */
    @Test
    public void placeSearchedAndSentToCar() throws Exception {
        // The car bound here receives the destination, and its control id is the key under which
        // the backend stores it.
        CarBeanV2 car = bindCar(true);
        openMainScreen();
        MapNewActivity activity = Robolectric.buildActivity(MapNewActivity.class).setup().get();
        // The destination entry reveals the search view, which is checked to be visible just
        // below.
        activity.findViewById(R.id.id_tv_destination).performClick();
        CustomSearchButtonMapView search = activity.findViewById(R.id.id_custom_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.searchEditText.setText("北京南");
        RecyclerView results = search.findViewById(R.id.recycler_view);
        // Exactly one result is expected for this name.
        waitFor(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        View bottom = activity.findViewById(R.id.id_custom_bottom_for_map_fragment);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals("北京南站", ((TextView) bottom.findViewById(R.id.id_tv_title)).getText().toString());

        View send = bottom.findViewById(R.id.id_send_view);
        tap(send);
        // Sending completes later, so the destination is polled at the backend under the car's
        // control id.
        waitFor(() -> map().destination(String.valueOf(car.getControlId())) != null);
        Map<String, Object> sent = map().destination(String.valueOf(car.getControlId()));
        assertEquals("北京南站", sent.get("name"));
        // The latitude arrives as a string under the key glat.
        assertEquals("39.865195", sent.get("glat"));
        // The success toast appears only after the send has completed, so it is waited for too.
        waitFor(() -> "已发送到车".equals(toastText()));
    }

    /** A tap on the map (the listener the screen registers) opens the panel with the nearest place; another tap closes it. */
    @Test
    public void mapTapShowsNearestPlace() throws Exception {
        openMainScreen();
        MapNewActivity activity = Robolectric.buildActivity(MapNewActivity.class).setup().get();
        View bottom = activity.findViewById(R.id.id_custom_bottom_for_map_fragment);
        // onMapClick is called directly, the same listener the map calls on a tap.
        activity.onMapClick(new LatLng(39.8660, 116.3790));
        waitFor(() -> bottom.getVisibility() == View.VISIBLE);
        assertEquals("北京南站", ((TextView) bottom.findViewById(R.id.id_tv_title)).getText().toString());
        assertEquals("北京市丰台区永外大街车站路12号", ((TextView) bottom.findViewById(R.id.id_tv_address)).getText().toString());

        activity.onMapClick(new LatLng(39.9087, 116.4602));
        // A second tap at another point hides the panel at once, with no wait.
        assertEquals(View.GONE, bottom.getVisibility());
    }

    /** The car's map page shows its map. */
    @Test
    public void carMapShown() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Only the type of the map view is checked.
        assertTrue(activity.findViewById(R.id.map) instanceof MapView);
    }
}
