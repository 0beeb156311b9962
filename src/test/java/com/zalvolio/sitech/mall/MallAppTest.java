package com.zalvolio.sitech.mall;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.module.login.LoginNewActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.session.UserInfoStore;
import server.AccountRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mall tests start signed in through the app's own password login, against a fresh stand-in. */
public abstract class MallAppTest extends AppTest {

    @Before
    public void signIn() throws Exception {
        BackendServer.start();
        // the app as it runs once its privacy hint was accepted
        AppApplication.getInstance2().initAll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BackendServer.area(AccountRoutes.class).signUp("13800000001", "abc12345");
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.id_edt_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.id_edt_login_pwd)).setText("abc12345");
        ((CheckBox) login.findViewById(R.id.accept_checkbox)).setChecked(true);
        login.findViewById(R.id.id_btn_login).performClick();
        Intent next = waitForNextActivity(login, 10000);
        assertNotNull("login went nowhere: " + ShadowToast.getTextOfLatestToast(), next);
        assertTrue(UserInfoStore.getInstance().isLoggedIn());
    }

    /**
     * Runs the main looper frame by frame while the stand-in answers, until the condition holds.
     * Frame steps, not idle(): a pull-to-refresh animation reposts itself and needs the clock to move.
     */
    protected static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            step(16);
            Thread.sleep(5);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Starts a screen and shows it as setup() does, but without setup()'s idle (see idleUntil). */
    protected static <T extends Activity> T show(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
        ReflectionHelpers.setField(screen, "mDecor", screen.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "makeVisible");
        return screen;
    }

    /** The web mall's add button: puts a SKU into the signed-in user's cart at the stand-in. */
    protected static void addToCart(String skuNo, int count) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sitech.server") + "/cart/addItem/v1").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + UserInfoStore.getInstance().getAccessToken());
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("skuNo=" + skuNo + "&pcount=" + count).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The view under root (itself included) showing exactly this text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the latest toast (the app's toasts carry their own view) shows this text. */
    protected static boolean toastShows(String text) {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && toast.getView() != null && findText(toast.getView(), text) != null;
    }

    protected static String userId() {
        return UserInfoStore.getInstance().getUserId();
    }
}
