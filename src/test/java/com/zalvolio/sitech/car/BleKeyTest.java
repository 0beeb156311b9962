package com.zalvolio.sitech.car;

import com.zalvolio.sitech.model.bean.BleKeyBean;
import com.zalvolio.sitech.module.ble.BleInfoConvert;
import com.zalvolio.sitechblelibrary.ble.BleKey;

import org.junit.Test;

import app.carcontrol.CarInfoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BleKeyTest extends CarAppTest {

    @Test
    public void keyCheckDownloadsAndParsesTheCarsKey() throws Exception {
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
        assertEquals(16, key.getBleKeyRSAPrivateLength());
        assertEquals(24, key.getBleKeyCodeLength());
    }
}
