/*
 * Drives the charging-station map screen under Robolectric against the test backend started in
 * MapTest's setup. The tests cover searching stations by keyword, the operator filter panel,
 * applying and resetting a filter reached from the main screen's service tab, the reservation
 * countdown on a station's card, and a refused location prompt. Tests that need a position write
 * it into the static ChargeStationMapActivity.currentLocation before building the screen, and the
 * @After method clears it. Each test acts on the screen's views, then polls with waitFor until the
 * asynchronous loads have settled before asserting.
 */
package com.zalvolio.sitech.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.ConditionAdapter;
import com.zalvolio.sitech.model.bean.Condition;
import com.zalvolio.sitech.model.bean.Stations;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.map.ChargeStationMapActivity;
import com.zalvolio.sitech.view.CustomFilterView;
import com.zalvolio.sitech.view.CustomSearchStationMapView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.api.ChargeApi;
import cluster.ClusterManager;

import static com.zalvolio.sitech.UserTap.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapScreenTest extends MapTest {

    /**
     * Runs after every test because currentLocation is static, so a position set by one test would
     * otherwise carry into the screen built by the next.
     */
    @After
    public void forgetLocation() {
        ChargeStationMapActivity.currentLocation = null;
    }

    /** Typing in the map screen's search box lists the stand-in's matching stations, nearest first. */
    @Test
    public void searchListsMatchingStations() throws Exception {
        // The expected order of results, BJ004 before BJ001, follows from their distances to this
        // point, so moving it can reorder the assertions below.
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(39.909);
        here.setLongitude(116.65);
        ChargeStationMapActivity.currentLocation = here;
        // The position has to be set before the screen is built, because setup() runs create
        // through resume straight away.
        ChargeStationMapActivity activity = Robolectric.buildActivity(ChargeStationMapActivity.class).setup().get();
        CustomSearchStationMapView search = activity.findViewById(R.id.id_custom_search);
        search.searchEdit.setText("思特");
        // Exactly two stations match the keyword, so a count of 2 means the list is complete
        // before its order is checked.
        waitFor(() -> search.adapter.getItemCount() == 2);
        assertEquals("BJ004", ((Stations.Data) search.adapter.getItem(0)).getStationCode());
        assertEquals("BJ001", ((Stations.Data) search.adapter.getItem(1)).getStationCode());
    }

    /** The filter panel lays out every operator, the fourth on the grid's second row too, and a tap selects it. */
    @Test
    public void filterShowsEveryOperator() throws Exception {
        ChargeStationMapActivity activity = Robolectric.buildActivity(ChargeStationMapActivity.class).setup().get();
        activity.findViewById(R.id.id_img_filter).performClick();
        CustomFilterView filter = activity.findViewById(R.id.id_custom_filter_view);
        // The panel shows on click but its content is filled later; three sections are expected,
        // and the first one holds the operator grid.
        waitFor(() -> filter.isShown() && filter.conditionLayout.getChildCount() == 3);
        RecyclerView operators = filter.conditionLayout.getChildAt(0).findViewById(R.id.id_rv_operators);
        // Waits for four laid-out child views, not just four adapter items, so that getChildAt(3)
        // exists and has a measured height.
        waitFor(() -> operators.getChildCount() == 4);
        View last = operators.getChildAt(3);
        assertEquals("电来", ((TextView) last.findViewById(R.id.id_tv_title)).getText().toString());
        // A height above zero with a bottom inside the grid shows the fourth item, on the second
        // row, is laid out within the grid rather than cut off.
        assertTrue(last.getHeight() > 0 && last.getBottom() <= operators.getHeight());
        last.performClick();
        // The selection is kept on the adapter's Condition.Content item: 1 means selected, and 0,
        // as checked after the reset below, means not.
        assertEquals(1, ((Condition.Content) ((ConditionAdapter) operators.getAdapter()).getItem(3)).getSelected());
    }

    /** From the service tab's charging map, 思特专属 applied with 确定 leaves only the own stations on the map; 重置 clears it. */
    @Test
    public void filterAppliedAndReset() throws Exception {
        MainActivity main = openMainScreen();
        // Tab index 3 is the service tab, whose charging shortcut opens the map screen.
        tap(((FragmentTabHost) main.findViewById(R.id.fth)).getTabWidget().getChildTabViewAt(3));
        // Drains the started intents so the next one read is the map screen opened by the
        // shortcut.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // forget what the main screen started on its own
        }
        tap(main.findViewById(R.id.id_view_charge));
        // Robolectric only records the started intent; the screen is built from it below, so any
        // extras the shortcut adds reach the map screen.
        Intent next = waitForNextActivity(main, 5000);
        assertEquals(ChargeStationMapActivity.class.getName(), next.getComponent().getClassName());
        ChargeStationMapActivity activity = Robolectric.buildActivity(ChargeStationMapActivity.class, next).setup().get();
        CustomFilterView filter = activity.findViewById(R.id.id_custom_filter_view);
        tap(activity.findViewById(R.id.id_img_filter));
        waitFor(() -> filter.isShown() && filter.conditionLayout.getChildCount() == 3);
        RecyclerView operators = filter.conditionLayout.getChildAt(0).findViewById(R.id.id_rv_operators);
        waitFor(() -> operators.getChildCount() == 4);
        // Child 0 is the first operator, the same item that firstOperator reads back.
        tap(operators.getChildAt(0));
        tap(activity.findViewById(R.id.id_rl_sure));
        // Reads the private clusterManager field by reflection; the wait ends only when BJ001 and
        // BJ004 are present once each and BJ002 is absent, and null is checked first because the
        // field may not be set yet.
        waitFor(() -> {
            ClusterManager stations = ReflectionHelpers.getField(activity, "clusterManager");
            return stations != null && stations.getItemsByStationCode("BJ001").size() == 1
                    && stations.getItemsByStationCode("BJ004").size() == 1 && stations.getItemsByStationCode("BJ002").isEmpty();
        });

        tap(activity.findViewById(R.id.id_img_filter));
        // Reopening the panel must keep the operator chosen before the sure button.
        assertEquals(1, firstOperator(filter).getSelected());
        // The clear button resets the selection and closes the panel, so the reopened panel shows
        // the first operator back at 0.
        tap(activity.findViewById(R.id.id_rl_clear));
        assertFalse(filter.isShown());
        tap(activity.findViewById(R.id.id_img_filter));
        assertEquals(0, firstOperator(filter).getSelected());
    }

    /**
     * Reads the first operator's item from the adapter rather than from a row view, so the
     * selected flag is checked as data.
     */
    private static Condition.Content firstOperator(CustomFilterView filter) {
        RecyclerView operators = filter.conditionLayout.getChildAt(0).findViewById(R.id.id_rv_operators);
        return (Condition.Content) ((ConditionAdapter) operators.getAdapter()).getItem(0);
    }

    /** Opens a station's card as a tap on its search result does. */
    private static void openStation(ChargeStationMapActivity activity, String keyword) throws Exception {
        // Clicking the input field opens the search overlay before text is typed into it.
        activity.findViewById(R.id.id_input_et).performClick();
        CustomSearchStationMapView search = activity.findViewById(R.id.id_custom_search);
        search.searchEdit.setText(keyword);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        // Requires a single result whose name contains the keyword, with its row laid out, so a
        // second call does not click a stale result from the previous keyword.
        waitFor(() -> search.adapter.getItemCount() == 1 && results.getChildCount() == 1
                && ((Stations.Data) search.adapter.getItem(0)).getStationName().contains(keyword));
        results.getChildAt(0).performClick();
    }

    /** A reservation's countdown shows on the reserved station's card, and not once the card shows another station. */
    @Test
    public void countdownOnlyOnReservedStationsCard() throws Exception {
        // A car is bound first because the reservation request carries the bound car's VIN.
        bindCar(false);
        call(cb -> ChargeApi.makeReservation("QRBJ001-1-1", VIN, cb));
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(39.909);
        here.setLongitude(116.5);
        ChargeStationMapActivity.currentLocation = here;
        ChargeStationMapActivity activity = Robolectric.buildActivity(ChargeStationMapActivity.class).setup().get();
        // the filter, confirmed as it is, puts the stations on the map
        activity.findViewById(R.id.id_img_filter).performClick();
        waitFor(() -> activity.findViewById(R.id.id_custom_filter_view).isShown());
        activity.findViewById(R.id.id_rl_sure).performClick();
        // The stations exist on the map only once clusterManager is set, after the filter is
        // confirmed unchanged.
        waitFor(() -> ReflectionHelpers.getField(activity, "clusterManager") != null);
        View countdownLayout = activity.findViewById(R.id.id_rl_countdown);
        View countdown = activity.findViewById(R.id.id_countdown_view);

        // The first card opened must show the countdown; the second, for another station, must
        // not.
        openStation(activity, "国贸");
        waitFor(countdown::isShown);

        openStation(activity, "通州");
        TextView name = activity.findViewById(R.id.id_tv_name);
        // Waits for the card's name to switch to the second station, so the countdown is not read
        // off the first station's card still on screen.
        waitFor(() -> "思特超充站(通州)".equals(name.getText().toString()) && countdownLayout.getVisibility() != View.VISIBLE);
        // isShown is false if the view or any parent is hidden, so this holds whichever of the two
        // the screen hides.
        assertFalse(countdown.isShown());
    }

    /** The location dialog cancelled (empty results), then denied for good: the screen stays and asks no more. */
    @Test
    public void locationDenialEndsAsking() {
        // GPS is on but location permissions are not granted, so building the screen makes it
        // request them.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ChargeStationMapActivity activity = Robolectric.buildActivity(ChargeStationMapActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Empty permission and result arrays are what a cancelled request dialog delivers.
        activity.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        // Denies every requested permission, in request order, as the final refusal.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // The same object means no new permission request followed either the cancel or the
        // denial.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        // The screen stays open instead of finishing when location is refused.
        assertFalse(activity.isFinishing());
    }
}
