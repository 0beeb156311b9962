package com.zalvolio.sitech.car;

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
import com.zalvolio.sitech.model.bean.MqttConnectInfo;
import com.zalvolio.sitech.module.battery.BatteryActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.map.MapNewActivity;
import com.zalvolio.sitech.module.status.CarControlExperienceActivity;
import com.zalvolio.sitech.mqtt.SitechMQTTService;
import com.zalvolio.sitech.presenter.CarControlPresenter;
import com.zalvolio.sitech.util.CarDataCleaner;
import com.zalvolio.sitech.view.CarControlButton;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import app.api.SecurityApi;
import app.session.UserInfoStore;
import common.ThreadUtils;
import server.CarRoutes;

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
        assertTrue(waitFor(() -> "车门已解锁".equals(toastText()), 10000));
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
        assertTrue(waitFor(() -> "车门已上锁".equals(toastText()), 10000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void airConditionLightAndTrunkButtonsCommandTheCar() throws Exception {
        openCarTab();
        press("冷风");
        assertTrue("no cooling", waitFor(() -> "Cooling".equals(cars().car(VIN).acMode), 10000));
        assertTrue(cars().car(VIN).acOn);
        assertTrue(waitFor(() -> "空调已开启".equals(toastText()), 10000));
        press("闪灯");
        assertTrue("no light", waitFor(() -> cars().car(VIN).lightOn, 10000));
        assertTrue(waitFor(() -> "寻车灯已开启".equals(toastText()), 10000));
        press("后备箱锁");
        assertTrue("trunk closed", waitFor(() -> cars().car(VIN).trunkOpen, 10000));
        assertTrue(waitFor(() -> "后备箱已打开".equals(toastText()), 10000));
    }

    /** The cloud acknowledges a command over MQTT: the button shows the new state at once, and no failure follows 30 s later. */
    @Test
    public void commandAckedOverMqttShowsTheNewStateWithoutLateFailure() throws Exception {
        openCarTab();
        ServiceController<SitechMQTTService> mqtt = connectMqtt();
        press("冷风");
        String started = "冷风" + main.getString(R.string.st_start_open);
        assertTrue("button not switched on", waitFor(() -> started.equals(label("冷风")), 10000));
        // the ack comes over MQTT, maybe after the command's own answer: the clock jumps once it was handled
        waitFor(() -> !ThreadUtils.getMainHandler().hasCallbacks(CarControlPresenter.timeoutRunnable), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        String failed = main.getString(R.string.excute_fail);
        assertFalse(waitFor(() -> String.valueOf(toastText()).endsWith(failed), 3000));
        assertEquals(started, label("冷风"));
        mqtt.destroy();
    }

    /** Starts the app's MQTT service as the system would, bound to paho's service, and waits until it has subscribed. */
    private ServiceController<SitechMQTTService> connectMqtt() throws Exception {
        CarDataCleaner.startMqttService(RuntimeEnvironment.getApplication());
        Intent[] start = new Intent[1];
        assertTrue("service not started", waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && SitechMQTTService.class.getName().equals(next.getComponent().getClassName())) {
                start[0] = next;
            }
            return start[0] != null;
        }, 10000));
        MqttService paho = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MqttService.class), paho.onBind(new Intent()));
        ServiceController<SitechMQTTService> service = Robolectric.buildService(SitechMQTTService.class, start[0]).create().startCommand(0, 1);
        assertTrue("not connected", waitFor(service.get()::isClientConnected, 10000));
        // the subscriptions follow the connection: the ack finds the app only once the broker has taken them
        String clientId = ((MqttConnectInfo) start[0].getSerializableExtra(SitechMQTTService.connectInfoKey)).getClientId();
        String userId = UserInfoStore.getInstance().getUser().getUserId();
        assertTrue("not subscribed", waitFor(() -> CarRoutes.subscribed(clientId, userId, "008"), 10000));
        return service;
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
        assertTrue(waitFor(() -> "车窗已打开".equals(toastText()), 10000));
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
