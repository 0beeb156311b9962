/*
 * Drives the car list, a car's page and its default switch under Robolectric against the test
 * backend. Each test binds cars through CarAppTest helpers, opens MyCarActivity, finds a list
 * item's card by the VIN it shows, clicks it and builds NewMyCarActivity from the Intent that
 * click started, so each screen starts from what the previous one asked for. Background answers
 * are polled with waitFor, and each page controller is destroyed at the end because the page's
 * fragment is shared while a page shows it.
 */
package com.zalvolio.sitech.car;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.member.MyCarActivity;
import com.zalvolio.sitech.module.member.NewMyCarActivity;
import com.zalvolio.sitech.module.map.PathActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.api.VehicleControlApi;
import app.carcontrol.CarInfoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Switching the current car: the car list, a car's page (CarManagerFragment) and its "set as default" row. */
public class CarManagerTest extends CarAppTest {
    /**
     * A VIN other than the inherited VIN, so the list holds two cars and the switch has a car to
     * change to.
     */
    private static final String VIN2 = "LSJA24U62KS054321";

    /** The car card of the list item that shows this VIN. */
    private static View card(View root, String vin) {
        View card = root.findViewById(R.id.id_car_info_relative);
        TextView text = root.findViewById(R.id.id_car_vin);
        // findViewById searches the whole subtree, so an outer group would also find some card
        // below it; requiring root to be the card's direct parent ties the match to the one item
        // whose own VIN text is compared.
        if (card != null && card.getParent() == root && text.getText().toString().contains(vin)) {
            return card;
        }
        // Otherwise search the children depth-first; the first matching item wins, and null comes
        // back when no item shows the VIN.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = card(((ViewGroup) root).getChildAt(i), vin);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void secondCarBecomesTheCurrentCar() throws Exception {
        bindCar();
        String code = sendCode();
        call(cb -> VehicleControlApi.bindVehicle(MOBILE, VIN2, code, cb));
        loadCar();
        // Binding the second car leaves the first bound VIN as the current car after loadCar.
        assertEquals(VIN, CarInfoManager.getInstance().getCarInfo().getVin());

        MyCarActivity list = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        // The list fills in from a network answer, so the card is polled for up to 10 s before it
        // is clicked.
        assertTrue("car not listed", waitFor(() -> card(root, VIN2) != null, 10000));
        card(root, VIN2).performClick();
        // Robolectric records the started Intent instead of opening the screen; it is reused below
        // so the page gets the same extras.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(NewMyCarActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<NewMyCarActivity> controller = Robolectric.buildActivity(NewMyCarActivity.class, open).setup();
        NewMyCarActivity page = controller.get();
        assertEquals(VIN2, ((TextView) page.findViewById(R.id.tv_car_vin)).getText().toString());
        // The default row is expected visible for this car, which is not the current one.
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_car_default_relative).getVisibility());
        page.findViewById(R.id.switch_default).performClick();
        // A successful switch finishes the page, and only after that is the current car expected
        // to become VIN2.
        assertTrue("not switched", waitFor(page::isFinishing, 10000));
        assertTrue(waitFor(() -> VIN2.equals(CarInfoManager.getInstance().getCarInfo().getVin()), 10000));
        // the system destroys the finished page, which frees the shared fragment for the next page
        controller.pause().stop().destroy();
    }

    @Test
    public void tripRowOpensTheTripList() throws Exception {
        bindCar();
        loadCar();
        MyCarActivity list = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        assertTrue("car not listed", waitFor(() -> card(root, VIN) != null, 10000));
        card(root, VIN).performClick();
        // The page is built from the Intent the list click started, as in the test above.
        ActivityController<NewMyCarActivity> page = Robolectric.buildActivity(NewMyCarActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        page.get().findViewById(R.id.id_car_d_path_relative).performClick();
        // Clicking the path row is expected to start PathActivity.
        assertEquals(PathActivity.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
        page.pause().stop().destroy(); // the page's fragment is shared while a page shows it
    }
}
