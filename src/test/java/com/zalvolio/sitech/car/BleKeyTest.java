package com.zalvolio.sitech.car;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.zalvolio.sitech.model.bean.BleKeyBean;
import com.zalvolio.sitech.module.ble.BleInfoConvert;
import com.zalvolio.sitech.module.ble.BleQueryCarStatus;
import com.zalvolio.sitechblelibrary.bean.BleMessage;
import com.zalvolio.sitechblelibrary.ble.BleKey;
import com.zalvolio.sitechblelibrary.ble.SitechBleListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import app.carcontrol.CarInfoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BleKeyTest extends CarAppTest {

    @Test
    public void keyCheckDownloadsAndParsesTheCarsKey() throws Exception {
        // The key is looked up for the current car, so the car must be bound and loaded first.
        bindCar();
        loadCar();
        // as the car page's key sync does: a key or a sync that an earlier test left in this JVM is dropped first
        BleInfoConvert.getInstance().clearBleCache();
        BleInfoConvert.getInstance().checkBleKeyStatus();
        // the app's event thread stores the downloaded key, then parses it into BleKey
        assertTrue("no key", waitFor(() -> CarInfoManager.getInstance().getBleKey().getVin() != null
                && BleKey.getInstance().getBleKeyExpire() == Long.parseLong(CarInfoManager.getInstance().getBleKey().getExpireTime()), 10000));
        BleKeyBean bean = CarInfoManager.getInstance().getBleKey();
        assertEquals(VIN, bean.getVin());
        assertEquals(cars().car(VIN).controlId, bean.getControlId());
        BleKey key = BleKey.getInstance();
        assertEquals(Long.parseLong(bean.getExpireTime()), key.getBleKeyExpire());
        // Fixed lengths expected of the parsed key.
        assertEquals(16, key.getBleKeyRSAPrivateLength());
        assertEquals(24, key.getBleKeyCodeLength());
    }

    /** The status the car notifies over Bluetooth reaches the status query's listener. */
    @Test
    public void carStatusNotificationReachesTheListener() throws Exception {
        // A plain Activity is enough context for the query and for sending the broadcast.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Location is granted so that the Bluetooth scan is not refused for missing permission.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // Holds the listener's message for the waiting test thread.
        AtomicReference<String> status = new AtomicReference<>();
        BleQueryCarStatus query = BleQueryCarStatus.getInstance(screen);
        query.setListener(new SitechBleListener() {
            @Override
            public void onSuccess(BleMessage msg) {
                status.set(msg.message);
            }

            @Override
            public void onFailure(BleMessage msg) {
            }

            @Override
            public void onProgress(BleMessage msg) {
            }
        });
        // Starts a search for a device named "SITECH-7"; the device below carries that name, so
        // discovering it leads to a connection.
        query.connect(screen, "SITECH-7", "key", "user", "secret");
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(car).setName("SITECH-7");
        // The broadcast stands in for the system's scan result.
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        // A GATT object appears on the device once the query connects to it.
        assertTrue("no connection", waitFor(() -> !shadowOf(car).getBluetoothGatts().isEmpty(), 5000));

        BluetoothGatt gatt = shadowOf(car).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic notified = new BluetoothGattCharacteristic(UUID.fromString("00005a02-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notified.setValue(new byte[]{0x55, (byte) 0xaa, 0x01});
        // Calls the recorded callback directly, as the stack would when the car notifies.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notified);
        assertTrue("no status", waitFor(() -> status.get() != null, 2000));
        // The message lists each byte in lowercase hex with no leading zero, each followed by a
        // space: 0x55, 0xaa, 0x01 give "55 aa 1 ".
        assertEquals("[55 aa 1 ]", status.get());
    }
}
