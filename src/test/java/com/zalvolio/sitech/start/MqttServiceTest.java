/*
 * Binds and loads a car, asks CarDataCleaner to start the MQTT service, and waits for the start
 * intent holding the broker's connection info. The test then builds paho's MqttService and binds
 * it for the client, starts SitechMQTTService from the captured intent, and republishes a command
 * ack until CarEvents sees one. The service is destroyed at the end.
 */
package com.zalvolio.sitech.start;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zalvolio.sitech.car.CarAppTest;
import com.zalvolio.sitech.model.bean.CarCommand;
import com.zalvolio.sitech.model.bean.MqttConnectInfo;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.mqtt.SitechMQTTService;
import com.zalvolio.sitech.util.CarDataCleaner;

import org.eclipse.paho.android.service.MqttService;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.session.UserInfoStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MqttServiceTest extends CarAppTest {

    /**
     * Keeps only DataMessageEvents tagged "car_operate_mqtt_2". The copy-on-write list can be read
     * from the test loop while another thread adds events.
     */
    public static class CarEvents {
        final List<DataMessageEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(DataMessageEvent event) {
            if ("car_operate_mqtt_2".equals(event.getTag())) {
                events.add(event);
            }
        }
    }

    @Test
    public void serviceConnectsToTheBrokerAndTurnsACommandAckIntoAnEvent() throws Exception {
        bindCar();
        loadCar();
        CarDataCleaner.startMqttService(RuntimeEnvironment.getApplication());
        Intent start = null;
        // the first routing request of the run starts the broker, which a slow machine takes a while for
        long wait = System.currentTimeMillis() + 20000;
        // Each round advances the main looper by 100 ms of simulated time, sleeps 20 ms of real
        // time so background threads run, then checks for a started service. The loop stops after
        // 20 s of wall-clock time.
        while (start == null && System.currentTimeMillis() < wait) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("the service was not started", start);
        MqttConnectInfo info = (MqttConnectInfo) start.getSerializableExtra(SitechMQTTService.connectInfoKey);
        // The connection info must point at a tcp host on the local loopback address, with any
        // port.
        assertTrue(info.getHost().startsWith("tcp://127.0.0.1:"));

        // Android binds the client to paho's MqttService, which holds the real connection
        MqttService paho = Robolectric.buildService(MqttService.class).create().get();
        // Registers paho's binder for MqttService, so the client's bindService call is answered by
        // this service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MqttService.class), paho.onBind(new Intent()));
        CarEvents listener = new CarEvents();
        EventBus.getDefault().register(listener);
        // Created from the captured start intent, so the service reads the same connection info;
        // startCommand runs with flags 0 and start id 1.
        ServiceController<SitechMQTTService> controller = Robolectric.buildService(SitechMQTTService.class, start).create().startCommand(0, 1);
        SitechMQTTService service = controller.get();

        String userId = UserInfoStore.getInstance().getUser().getUserId();
        // A success ack whose data names command C100. The assertion at the end checks that id
        // after parsing.
        String ack = "{\"code\":200,\"message\":\"success\",\"data\":{\"cmdId\":\"C100\",\"cmdName\":\"lock\"}}";
        long end = System.currentTimeMillis() + 20000;
        long nextSend = 0;
        while (listener.events.isEmpty() && System.currentTimeMillis() < end) {
            // Publishes only while the client is connected, and at most once every 500 ms.
            if (service.isClientConnected() && System.currentTimeMillis() > nextSend) {
                // until the subscription is in place a message finds no one, so the cloud repeats it
                cars().publish(userId, "008", ack);
                nextSend = System.currentTimeMillis() + 500;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("no car message arrived", !listener.events.isEmpty());
        // The event's data is the ack parsed into a CarCommand, so its cmdId is the "C100" from
        // the JSON above.
        CarCommand command = (CarCommand) listener.events.get(0).getData();
        assertNotNull(command);
        assertEquals("C100", command.getData().getCmdId());
        // stopped as the system stops it: its client leaves the broker, so the user's topic is nobody's in a later test
        controller.destroy();
    }
}
