package com.zalvolio.sitech.car;

import android.view.View;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.findcar.FindCarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Find car: its button flashes the car's search light through the app's command queue; a refusal is shown. */
public class FindCarTest extends CarAppTest {

    /** Loads the current car, opens the screen and taps its button. */
    private void find() throws Exception {
        loadCar();
        FindCarActivity screen = Robolectric.buildActivity(FindCarActivity.class).setup().get();
        screen.findViewById(R.id.id_btn_find_car).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_img_car_light).getVisibility());
    }

    @Test
    public void findButtonFlashesTheCar() throws Exception {
        bindCar();
        find();
        assertTrue("no light", waitFor(() -> cars().car(VIN).lightOn, 10000));
    }

    @Test
    public void refusedCommandShowsTheCloudsMessage() throws Exception {
        bindCar();
        // the owner has lent the car to a friend, so the cloud refuses the owner's commands
        cars().car(VIN).grantUserId = "10099";
        find();
        assertTrue(waitFor(() -> "车辆已授权给好友".equals(toastText()), 10000));
        assertFalse(cars().car(VIN).lightOn);
    }
}
