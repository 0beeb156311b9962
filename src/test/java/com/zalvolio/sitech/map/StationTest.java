/*
 * Drives the charging-station screens against the backend server: the station filter query, the
 * detail screen's charger counts and fee page, sending a station to a bound car, fault reports and
 * charger reservations. Most tests build the detail screen through openStation. That helper
 * fetches a station's detail JSON through ChargeApi and passes it in as an intent extra, so the
 * screen renders the server's data. Assertions read both the visible views and what the server
 * recorded, such as destinations, fault reports and reservations. Each test therefore depends on
 * the data the server holds for station codes like BJ001 and BJ004.
 */
package com.zalvolio.sitech.map;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.model.bean.Condition;
import com.zalvolio.sitech.module.map.ChargeStationInfoActivity;
import com.zalvolio.sitech.module.map.FaultActivity;
import com.zalvolio.sitech.module.map.FeeInfoActivity;
import com.zalvolio.sitech.util.GsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.api.ChargeApi;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationTest extends MapTest {

    /** The filter panel's "思特专属" choice, sent as the map screen's onSure sends it, keeps only the stand-in's own stations. */
    @Test
    public void filterListsOnlyExclusiveStations() throws Exception {
        // The conditions come from the server rather than being built by hand, so the query sends
        // the same JSON shape the filter panel parses. Marking the first choice of the first group
        // as selected is the only change that narrows the query.
        Condition conditions = GsonUtils.fromJson(call(ChargeApi::fetchStationConditions).getResponseText(), Condition.class);
        conditions.getData().get(0).getList().get(0).setSelected(1);
        // Each returned station's code sits under key "c". The whole list is compared, so a change
        // in the server's ordering fails the test even when the same stations match.
        JSONArray found = call(cb -> ChargeApi.queryStationsByCondition(conditions.getData(), cb)).getResponseJson().getJSONArray("data");
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < found.length(); i++) {
            codes.add(found.getJSONObject(i).getString("c"));
        }
        assertEquals(List.of("BJ001", "BJ004"), codes);
    }

    /**
     * Fetches a station's detail for a fixed longitude and latitude and returns its "data" payload
     * as a JSON string, the form both the detail and fault screens read from their intent extras.
     */
    private static String detail(String code) throws Exception {
        return data(call(cb -> ChargeApi.fetchStationDetail(code, "116.46", "39.90", cb))).toString();
    }

    /**
     * The detail screen fills its counts after the activity is set up. Waiting until the fast idle
     * text is non-empty lets callers read every count without a wait of their own.
     */
    private static ChargeStationInfoActivity openStation(String code) throws Exception {
        Intent intent = new Intent().putExtra(ChargeStationInfoActivity.KEY_STATION_INFO, detail(code));
        ChargeStationInfoActivity activity = Robolectric.buildActivity(ChargeStationInfoActivity.class, intent).setup().get();
        TextView fastIdle = activity.findViewById(R.id.id_tv_fast);
        waitFor(() -> fastIdle.getText().length() > 0);
        return activity;
    }

    @Test
    public void stationDetailShowsPortsAndFees() throws Exception {
        ChargeStationInfoActivity activity = openStation("BJ001");
        // Fast idle, fast total and slow idle are separate views. For BJ001 the screen shows one
        // of two fast chargers idle and two slow chargers idle, and the fast list holds both fast
        // chargers.
        assertEquals("空1", ((TextView) activity.findViewById(R.id.id_tv_fast)).getText().toString());
        assertEquals("/共2", ((TextView) activity.findViewById(R.id.id_tv_fast_idle)).getText().toString());
        assertEquals("空2", ((TextView) activity.findViewById(R.id.id_tv_slow)).getText().toString());
        RecyclerView fast = activity.findViewById(R.id.id_rv_fast);
        assertEquals(2, fast.getAdapter().getItemCount());

        // A click here only records the started intent. The fee screen is then built from that
        // intent to check its rendered text.
        activity.findViewById(R.id.id_tv_fee_info).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeeInfoActivity.class.getName(), next.getComponent().getClassName());
        FeeInfoActivity fees = Robolectric.buildActivity(FeeInfoActivity.class, next).setup().get();
        // The first argument is the failure message, so a failing run prints every visible text of
        // the fee page.
        assertTrue(texts(fees.getWindow().getDecorView()), texts(fees.getWindow().getDecorView()).contains("预约费：5.00元/次"));
    }

    @Test
    public void toolbarFeesShowTheStationsPrices() throws Exception {
        ChargeStationInfoActivity activity = openStation("BJ001");
        // The toolbar's right text is a second way into the fee page. Its label is checked against
        // the string resource before the started intent is followed.
        TextView fees = activity.findViewById(R.id.id_text_right);
        assertEquals(activity.getString(R.string.fee_info_title), fees.getText().toString());
        fees.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        FeeInfoActivity page = Robolectric.buildActivity(FeeInfoActivity.class, next).setup().get();
        assertTrue(texts(page.getWindow().getDecorView()), texts(page.getWindow().getDecorView()).contains("5.00"));
    }

    @Test
    public void stationSentToCar() throws Exception {
        // Sending needs a bound car, and the server stores the sent destination under that car's
        // control id.
        CarBeanV2 car = bindCar(true);
        ChargeStationInfoActivity activity = openStation("BJ004");
        android.view.View send = activity.findViewById(R.id.id_custom_send_car);
        tap(send);
        // The send is answered asynchronously, so the test waits for the server to hold a
        // destination for the control id before reading its name and latitude. The toast gets its
        // own wait.
        waitFor(() -> map().destination(String.valueOf(car.getControlId())) != null);
        Map<String, Object> sent = map().destination(String.valueOf(car.getControlId()));
        assertEquals("思特超充站(通州)", sent.get("name"));
        assertEquals("39.9097", sent.get("glat"));
        waitFor(() -> "已发送到车".equals(toastText()));
    }

    @Test
    public void faultReportNeedsDescription() throws Exception {
        // The fault screen reads the same detail JSON as the station screen, under its own extra
        // key.
        Intent intent = new Intent().putExtra(FaultActivity.KEY_DATA, detail("BJ002"));
        FaultActivity activity = Robolectric.buildActivity(FaultActivity.class, intent).setup().get();
        RecyclerView types = activity.findViewById(R.id.id_rv);
        // Committing is only tried after all four fault types have loaded into the list.
        waitFor(() -> types.getAdapter().getItemCount() == 4);

        // With the description empty, the commit must show the tip toast and send nothing.
        activity.findViewById(R.id.id_btn_commit).performClick();
        assertEquals(activity.getString(R.string.fault_commit_tip), toastText());

        ((EditText) activity.findViewById(R.id.id_et_input)).setText("2号桩无法启动");
        activity.findViewById(R.id.id_btn_commit).performClick();
        // Once a description is entered, the screen finishes after the report is accepted. The
        // server's first stored report carries the station code, the type string "01;" and the
        // typed remarks.
        waitFor(activity::isFinishing);
        Map<String, Object> report = map().faultReports().get(0);
        assertEquals("BJ002", report.get("station"));
        assertEquals("01;", report.get("type"));
        assertEquals("2号桩无法启动", report.get("remarks"));
    }

    /**
     * Opens the station, waits for the fast-charger list to lay out at least one row, and clicks
     * that first row's order button. It then waits until the detail screen finishes.
     */
    private static void reserveFirstFastCharger(String station) throws Exception {
        ChargeStationInfoActivity activity = openStation(station);
        RecyclerView fast = activity.findViewById(R.id.id_rv_fast);
        waitFor(() -> fast.getChildCount() > 0);
        fast.getChildAt(0).findViewById(R.id.id_tv_order).performClick();
        waitFor(activity::isFinishing);
    }

    /** Booking an idle fast charger holds it for the car at the stand-in. */
    @Test
    public void chargerReserved() throws Exception {
        bindCar(false);
        reserveFirstFastCharger("BJ001");
        waitFor(() -> "预约成功".equals(toastText()));
        // Reading the reservation back from the server shows the booking was stored, not only
        // toasted. Serial number "1" belongs to the first fast charger.
        JSONObject reservation = data(call(ChargeApi::fetchReservation));
        assertEquals("BJ001", reservation.getString("stationCode"));
        assertEquals("1", reservation.getString("serialNumber"));
    }

    /** A car holds one reservation at a time: a second booking is refused with the stand-in's message. */
    @Test
    public void secondReservationRefused() throws Exception {
        bindCar(false);
        reserveFirstFastCharger("BJ001");
        // The same car books again at BJ004. The refusal toast, together with the unchanged
        // station code, shows the first reservation is kept.
        reserveFirstFastCharger("BJ004");
        waitFor(() -> "您已有一个预约".equals(toastText()));
        assertEquals("BJ001", data(call(ChargeApi::fetchReservation)).getString("stationCode"));
    }
}
