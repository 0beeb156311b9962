/*
 * Checks the car status and charging screens against car state held in the backend's CarRoutes.
 * Each test binds a car, changes its CarRoutes.Car record before loadCar so the app reads that
 * state, then builds the screen with Robolectric and reads its views by id through the text
 * helper.
 */
package com.zalvolio.sitech.car;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.battery.ChargeActivity;
import com.zalvolio.sitech.module.status.CarStatusMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.CarRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CarStatusTest extends CarAppTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void doorsAndTyresShowTheCarsState() throws Exception {
        bindCar();
        CarRoutes.Car car = cars().car(VIN);
        // Set before loadCar, so the state the app loads already has the open trunk and a pressure
        // of 180.
        car.trunkOpen = true;
        car.tyrePressure = 180;
        loadCar();
        CarStatusMainActivity screen = Robolectric.buildActivity(CarStatusMainActivity.class).setup().get();
        // The condition is never true, so this only lets 300 ms pass for the screen's pending work
        // before the checks.
        waitFor(() -> false, 300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_img_status_bg_tailgate).getVisibility());
        // An image whose part was left unchanged stays GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.id_img_status_bg_left_top).getVisibility());
        // The 180 set on the record above is shown with its unit.
        assertEquals("180 Kpa", text(screen, R.id.text_lf));
    }

    @Test
    public void chargeScreenShowsRangeAndStopsCharging() throws Exception {
        bindCar();
        cars().plugIn(VIN);
        loadCar();
        // A "type" extra of 1 opens the screen on its charging view, as the end-charge button
        // checked next shows.
        Intent intent = new Intent().putExtra("type", 1);
        CarStatusMainActivity screen = Robolectric.buildActivity(CarStatusMainActivity.class, intent).setup().get();
        View end = screen.findViewById(R.id.id_end_charge);
        assertTrue("no end button", waitFor(() -> end.getVisibility() == View.VISIBLE, 10000));
        assertEquals("80%", text(screen, R.id.progress_text));
        assertEquals("充电中...", text(screen, R.id.progress_text_tip));

        end.performClick();
        // Stopping asks for confirmation first; the latest dialog's OK button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_dialog_ok).performClick();
        assertTrue("still charging", waitFor(() -> !cars().car(VIN).isCharging(), 10000));
        assertTrue(waitFor(() -> end.getVisibility() == View.GONE, 10000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.charge_tip).getVisibility());
        // After the stop the record's soc is expected at 81, one above the 80% shown while
        // charging.
        assertEquals(81, cars().car(VIN).soc);
    }

    @Test
    public void chargeScreenShowsLevelWhileCharging() throws Exception {
        bindCar();
        cars().plugIn(VIN);
        loadCar();
        ChargeActivity screen = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        assertEquals("80%", text(screen, R.id.progress_text));
        ImageView cover = screen.findViewById(R.id.id_iv_animation_cover);
        // The cover's drawable level rises above 0 once the sweep has run, polled for up to 2 s.
        assertTrue("no charge sweep", waitFor(() -> cover.getDrawable().getLevel() > 0, 2000));
        assertEquals(View.VISIBLE, cover.getVisibility());
    }
}
