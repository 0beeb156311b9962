/*
 * Checks trip history: a trip is added on the server for the bound car's VIN, shown in the path
 * screen's list, and opened into the trip detail screen with its start address and distance text.
 */
package com.zalvolio.sitech.map;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.map.PathActivity;
import com.zalvolio.sitech.module.map.PathInfoActivity;
import com.zalvolio.sitech.util.CalendarUtils;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TripTest extends MapTest {

    /** The car's recorded trip is listed from the stand-in and opens with its addresses and distance. */
    @Test
    public void recordedTripListedAndOpened() throws Exception {
        bindCar(false);
        // The trip ends one hour (3600000 ms) before the end of today and lasts half an hour
        // (1800000 ms), so it lies entirely within today.
        long end = CalendarUtils.getTodayEnd() - 3600000L;
        map().addTrip(VIN, end - 1800000L, end, "国贸大厦", "北京南站", 39.908722, 116.460200, 39.865195, 116.378545);

        PathActivity activity = Robolectric.buildActivity(PathActivity.class).setup().get();
        // The pull-to-refresh view exposes its inner RecyclerView as a field. Rows arrive
        // asynchronously, so the destination text is awaited before the first row is clicked.
        RecyclerView list = ((XTPtrRecyclerView) activity.findViewById(R.id.list)).mRecyclerView;
        waitFor(() -> texts(list).contains("北京南站"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PathInfoActivity.class.getName(), next.getComponent().getClassName());

        PathInfoActivity info = Robolectric.buildActivity(PathInfoActivity.class, next).setup().get();
        assertEquals("国贸大厦", ((TextView) info.findViewById(R.id.id_tv_start_address)).getText().toString());
        assertEquals("8km", ((TextView) info.findViewById(R.id.id_tv_distance)).getText().toString());
    }
}
