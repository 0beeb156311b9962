package com.zalvolio.sitech.car;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.BuyCarFragment;
import com.zalvolio.sitech.fragment.CarControlFragment;
import com.zalvolio.sitech.module.battery.BatteryActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.map.MapNewActivity;
import com.zalvolio.sitech.module.status.CarControlExperienceActivity;
import com.zalvolio.sitech.mqtt.SitechMQTTService;
import com.zalvolio.sitech.presenter.CarControlPresenter;
import com.zalvolio.sitech.view.CarControlButton;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import app.api.SecurityApi;
import app.session.UserInfoStore;
import common.ThreadUtils;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car tab of the main screen: control buttons clicked as a user, the PIN typed into the app's popup; without a car, the buy tab. */
public class CarControlScreenTest extends CarAppTest {

    private MainActivity main;
    private RecyclerView buttons;
    private ServiceController<SitechMQTTService> mqtt;

    @After
    public void stopMqttService() {
        if (mqtt != null) {
            mqtt.destroy();
        }
    }

    private void bindCarWithPin() throws Exception {
        bindCar();
        call(cb -> SecurityApi.initPasswordSecure(RuntimeEnvironment.getApplication(), "123456", cb));
        // what the PIN confirm screen does once the PIN is set
        UserInfoStore.getInstance().getUser().setSecurityInit(true);
        UserInfoStore.getInstance().saveCurrentUser();
    }

    private void openCarTab() throws Exception {
        bindCarWithPin();
        showCarTab();
    }

    /** Opens the main screen, which shows the car tab once it has loaded the bound car. */
    private void showCarTab() throws Exception {
        openMain();
        FragmentTabHost tabs = main.findViewById(R.id.fth);
        assertTrue("car tab not shown", waitFor(() -> "home".equals(tabs.getCurrentTabTag())
                && main.getSupportFragmentManager().findFragmentByTag("home") instanceof CarControlFragment, 10000));
        buttons = main.findViewById(R.id.recycler_view);
        assertTrue("no buttons", waitFor(() -> buttons.getChildCount() > 0, 10000));
    }

    private void openMain() {
        // the phone is on Wi-Fi (Robolectric's default network is a 2G one, which sends the door over Bluetooth)
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main = openMainScreen();
    }

    private void typePin(String pin) throws Exception {
        assertTrue("no PIN popup", waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText edit = popup.getContentView().findViewById(R.id.id_edt_custom_edit);
        for (char c : pin.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    /** Taps the control button with this label, scrolling the button pages to it. */
    private void press(String label) throws Exception {
        // the screen takes one click per 1.5 s
        waitFor(() -> false, 1600);
        for (int i = 0; i < buttons.getAdapter().getItemCount(); i++) {
            buttons.scrollToPosition(i);
            waitFor(() -> false, 200);
            // the list's pending layout (a refreshed car may rebind the buttons): found and tapped with no wait between
            step(0);
            for (int c = 0; c < buttons.getChildCount(); c++) {
                CarControlButton button = (CarControlButton) buttons.getChildAt(c);
                // a switched-on button adds its state to the label
                if (((TextView) button.findViewById(R.id.btn_des)).getText().toString().startsWith(label)) {
                    tap(button);
                    return;
                }
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void doorButtonAsksForThePinAndUnlocksTheCar() throws Exception {
        openCarTab();
        press("车锁");
        typePin("123456");
        assertTrue("car not unlocked", waitFor(() -> !cars().car(VIN).locked, 10000));
        assertTrue(shows("车门已解锁"));
    }

    @Test
    public void wrongPinSendsNoCommand() throws Exception {
        openCarTab();
        press("车锁");
        typePin("654321");
        assertTrue(waitFor(() -> "控制密码错误".equals(toastText()), 10000));
        assertTrue(cars().car(VIN).locked);
    }

    @Test
    public void unlockedCarIsLockedWithoutThePin() throws Exception {
        bindCarWithPin();
        cars().car(VIN).locked = false;
        showCarTab();
        press("车锁");
        assertTrue("car not locked", waitFor(() -> cars().car(VIN).locked, 10000));
        assertTrue(shows("车门已上锁"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void airConditionLightAndTrunkButtonsCommandTheCar() throws Exception {
        openCarTab();
        press("冷风");
        assertTrue("no cooling", waitFor(() -> "Cooling".equals(cars().car(VIN).acMode), 10000));
        assertTrue(cars().car(VIN).acOn);
        assertTrue(shows("空调已开启"));
        press("闪灯");
        assertTrue("no light", waitFor(() -> cars().car(VIN).lightOn, 10000));
        // the light's ack lights its button (for 10 s) instead of a toast
        String lit = "闪灯" + main.getString(R.string.st_start_open);
        assertTrue(waitFor(() -> lit.equals(label("闪灯")), 5000));
        press("后备箱锁");
        assertTrue("trunk closed", waitFor(() -> cars().car(VIN).trunkOpen, 10000));
        assertTrue(shows("后备箱已打开"));
    }

    /**
     * The cloud answers a command as running and sends the car's answer over MQTT once the app listens: the first
     * command, with which the app starts its MQTT service, and the next each show their result once, and no failure
     * follows when their 30 s wait would run out.
     */
    @Test
    public void eachCommandShowsItsResultOnceWithoutLateFailure() throws Exception {
        openCarTab();
        int toasts = ShadowToast.shownToastCount();
        press("冷风");
        assertTrue(shows("空调已开启"));
        assertShownOnceWithoutLateFailure(toasts, "空调已开启");
        assertEquals("冷风" + main.getString(R.string.st_start_open), label("冷风"));
        toasts = ShadowToast.shownToastCount();
        press("后备箱锁");
        assertTrue(shows("后备箱已打开"));
        assertShownOnceWithoutLateFailure(toasts, "后备箱已打开");
    }

    /** The ack ended the command's 30 s wait, and the result is the one toast since the press, also once the wait would have run out. */
    private void assertShownOnceWithoutLateFailure(int toastsBefore, String result) throws Exception {
        assertFalse(ThreadUtils.getMainHandler().hasCallbacks(CarControlPresenter.timeoutRunnable));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(waitFor(() -> ShadowToast.shownToastCount() > toastsBefore + 1, 3000));
        assertEquals(toastsBefore + 1, ShadowToast.shownToastCount());
        assertEquals(result, toastText());
    }

    /**
     * Waits until the app's toast shows this text, doing the system's part meanwhile: the MQTT service that the app
     * starts with its first command is run, bound to paho's service, and known as running from then on.
     */
    private boolean shows(String text) throws InterruptedException {
        return waitFor(() -> {
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (mqtt == null && start != null && SitechMQTTService.class.getName().equals(start.getComponent().getClassName())) {
                MqttService paho = Robolectric.buildService(MqttService.class).create().get();
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                        new ComponentName(RuntimeEnvironment.getApplication(), MqttService.class), paho.onBind(new Intent()));
                mqtt = Robolectric.buildService(SitechMQTTService.class, start).create().startCommand(0, 1);
                ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                running.service = start.getComponent();
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
            }
            return text.equals(toastText());
        }, 20000);
    }

    /** The text of the control button whose label starts with this. */
    private String label(String prefix) {
        for (int c = 0; c < buttons.getChildCount(); c++) {
            String text = ((TextView) buttons.getChildAt(c).findViewById(R.id.btn_des)).getText().toString();
            if (text.startsWith(prefix)) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void dev400CarGetsTheWindowButton() throws Exception {
        bindCarWithPin();
        cars().car(VIN).dev400 = true;
        showCarTab();
        press("开窗");
        assertTrue("windows closed", waitFor(() -> cars().car(VIN).windowsOpen, 10000));
        assertTrue(shows("车窗已打开"));
    }

    @Test
    public void rangeAndLocationOpenTheBatteryAndMapScreens() throws Exception {
        openCarTab();
        tap(main.findViewById(R.id.id_linear_battery));
        assertEquals(BatteryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main.findViewById(R.id.id_tv_car_locationText));
        assertEquals(MapNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutCarTheTabOffersTheExperienceMode() throws Exception {
        openMain();
        assertTrue("buy tab not shown", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("buycar_tip") instanceof BuyCarFragment, 10000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.buy_car_frame).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.car_error_frame).getVisibility());
        main.findViewById(R.id.exper_mode).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CarControlExperienceActivity.class.getName(), next.getComponent().getClassName());

        // the experience only shows the state a tap would give; nothing reaches the cloud
        buttons = Robolectric.buildActivity(CarControlExperienceActivity.class, next).setup().get().findViewById(R.id.recycler_view);
        assertTrue("no buttons", waitFor(() -> buttons.getChildCount() > 0, 10000));
        press("车锁");
        String unlocked = "车锁" + main.getString(R.string.st_status_open);
        assertTrue(waitFor(() -> unlocked.equals(((TextView) buttons.getChildAt(0).findViewById(R.id.btn_des)).getText().toString()), 10000));
        assertTrue(cars().cars().isEmpty());
    }
}
