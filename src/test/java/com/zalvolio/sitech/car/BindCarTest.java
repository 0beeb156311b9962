package com.zalvolio.sitech.car;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bind.CarInputVinActivity;
import com.zalvolio.sitech.module.bind.MobileBindActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.session.UserInfoStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BindCarTest extends CarAppTest {

    private CarInputVinActivity enterVin(String vin) throws Exception {
        Intent intent = new Intent().putExtra("mobile", MOBILE).putExtra("captchaCode", sendCode());
        CarInputVinActivity screen = Robolectric.buildActivity(CarInputVinActivity.class, intent).setup().get();
        EditText edit = screen.findViewById(R.id.id_edt_custom_edit);
        // Appending one character at a time makes each step an edit the field's watcher sees, as
        // typing would.
        for (char c : vin.toCharArray()) {
            edit.append(String.valueOf(c));
        }
        assertTrue(screen.findViewById(R.id.id_btn_add_car).isEnabled());
        screen.findViewById(R.id.id_btn_add_car).performClick();
        return screen;
    }

    @Test
    public void bindingByVinMakesTheUserTheOwner() throws Exception {
        CarInputVinActivity screen = enterVin(VIN);
        assertTrue("bind screen did not close", waitFor(screen::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(UserInfoStore.getInstance().getUser().getUserId(), cars().car(VIN).ownerId);
    }

    @Test
    public void vinCorrectedAfterTheDashKeepsIt() {
        Intent intent = new Intent().putExtra("mobile", MOBILE);
        CarInputVinActivity screen = Robolectric.buildActivity(CarInputVinActivity.class, intent).setup().get();
        EditText edit = screen.findViewById(R.id.id_edt_custom_edit);
        for (char c : "LSJX".toCharArray()) {
            edit.append(String.valueOf(c));
        }
        // Removes the fourth character of whatever the field holds after formatting;
        // VIN.substring(3), "A24U62KS012345", then completes the VIN.
        edit.getText().delete(3, 4);
        for (char c : VIN.substring(3).toCharArray()) {
            edit.append(String.valueOf(c));
        }
        assertTrue(screen.findViewById(R.id.id_btn_add_car).isEnabled());
    }

    @Test
    public void wrongVinIsRefused() throws Exception {
        CarInputVinActivity screen = enterVin("LSJA24U62KS0123IO");
        assertTrue(waitFor(() -> "VIN码格式错误".equals(toastText()), 10000));
        assertFalse(screen.isFinishing());
        assertNull(cars().car("LSJA24U62KS0123IO"));
    }

    @Test
    public void mobileNumberClearedWhileItEndsInASpaceLeavesAnEmptyField() {
        MobileBindActivity screen = Robolectric.buildActivity(MobileBindActivity.class).setup().get();
        EditText mobile = screen.findViewById(R.id.id_edt_check_userMobilePhone);
        mobile.setText("138");
        // The field formats the number as it is typed, so three digits end in a space.
        assertEquals("138 ", mobile.getText().toString());
        // all of it selected and deleted at once
        mobile.getText().clear();
        assertEquals("", mobile.getText().toString());
    }
}
