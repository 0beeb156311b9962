/*
 * Callbacks that report BLE progress, success or failure, each with a BleMessage.
 */
package com.zalvolio.sitechblelibrary.ble;

import com.zalvolio.sitechblelibrary.bean.BleMessage;

public interface SitechBleListener {
    void onSuccess(BleMessage msg);

    void onFailure(BleMessage msg);

    void onProgress(BleMessage msg);
}
