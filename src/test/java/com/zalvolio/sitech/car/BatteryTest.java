package com.zalvolio.sitech.car;

import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.battery.BatteryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BatteryTest extends CarAppTest {

    private static String text(BatteryActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void batteryScreenShowsHealthWeekAndChargeHistory() throws Exception {
        bindCar();
        cars().plugIn(VIN);
        loadCar();
        BatteryActivity screen = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        // The score arrives by background HTTP, so the test waits up to 10 s for it before reading
        // the other fields.
        assertTrue("no battery info", waitFor(() -> "100".equals(text(screen, R.id.id_tv_battery_score)), 10000));
        assertEquals("25", text(screen, R.id.id_tv_battery_temperature));
        assertEquals("80%", text(screen, R.id.id_tv_battery_percentage));
        assertEquals("320", text(screen, R.id.id_tv_remain_distance));
        ViewGroup week = screen.findViewById(R.id.id_llayout_weekday);
        // getValue() is 1 for Monday through 7 for Sunday, so subtracting 1 picks the matching
        // entry; on a Wednesday, 3 - 1 = 2 gives "周三".
        String today = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"}[java.time.LocalDate.now().getDayOfWeek().getValue() - 1];
        assertEquals(today, ((TextView) week.getChildAt(0)).getText().toString());
        // The chart's data must hold at least one entry.
        assertTrue(((LineChart) screen.findViewById(R.id.mLineChar)).getData().getEntryCount() > 0);
    }
}
