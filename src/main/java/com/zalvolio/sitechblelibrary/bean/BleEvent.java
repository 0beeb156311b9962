/*
 * Event object for the BLE library, carrying a name string and an optional payload. The constants
 * name errors, general messages, view refreshes, reset and download success, and the car-control
 * result, start and password-request stages. Subscribers compare getEventName against these
 * constants.
 */
package com.zalvolio.sitechblelibrary.bean;

import com.zalvolio.eventlibrary.BaseEvent;

public class BleEvent extends BaseEvent {
    public final static String EV_SITECH_BLE_ERROR_MESSAGE = "com.zalvolio.sitech.ble.error";
    public final static String EV_SITECH_BLE_MESSAGE = "com.zalvolio.sitech.ble";
    public final static String EV_SITECH_BLE_VIEW_REFRESH_MESSAGE = "com.zalvolio.sitech.ble.view.refresh";
    public final static String EV_SITECH_BLE_RESET_SUCCESS_MESSAGE = "com.zalvolio.sitech.ble.reset.success";
    public final static String EV_SITECH_BLE_DOWNLOAD_SUCCESS_MESSAGE = "com.zalvolio.sitech.ble.download.success";


    public final static String EV_SITECH_BLE_CARCONTROL_RESULT_MESSAGE = "com.zalvolio.sitech.ble.car.control.result";
    public final static String EV_SITECH_BLE_CARCONTROL_START_MESSAGE = "com.zalvolio.sitech.ble.car.control.start";
    public final static String EV_SITECH_BLE_CARCONTROL_REQUEST_PASSWORD_MESSAGE = "com.zalvolio.sitech.ble.car.control.password";

    /**
     * Both constructors overwrite this default, so passing a null name leaves it null.
     */
    private String eventName = "";
    /**
     * Stays null when the single-argument constructor is used.
     */
    private Object eventObj = null;

    public BleEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public Object getEventObj() {
        return eventObj;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventObj(Object eventObj) {
        this.eventObj = eventObj;
    }

    /**
     * Sets name and payload in one step instead of constructing and then calling setEventObj.
     */
    public BleEvent(String eventName, Object eventObj) {
        this.eventName = eventName;
        this.eventObj = eventObj;
    }
}
