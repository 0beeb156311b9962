/*
 * Holds seven String fields (controlId, vin, bluetoothId, bluetoothKey, expireTime, syncStatus,
 * securityKey). They are filled either through the setters after the no-argument constructor or
 * all at once through the seven-argument one. Nothing is parsed or checked, so expireTime stays
 * raw text rather than a date.
 */
package com.zalvolio.sitech.model.bean;

public class BleKeyBean {

    private String controlId;

    private String vin;

    private String bluetoothId;

    private String bluetoothKey;

    private String expireTime;

    private String syncStatus;

    private String securityKey;

    /**
     * Leaves every field null; use this path when values are set one at a time through the
     * setters.
     */
    public BleKeyBean() {
    }

    public String getBluetoothId() {
        return bluetoothId;
    }

    public String getBluetoothKey() {
        return bluetoothKey;
    }

    public String getControlId() {
        return controlId;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public String getVin() {
        return vin;
    }

    public void setBluetoothId(String bluetoothId) {
        this.bluetoothId = bluetoothId;
    }

    public void setBluetoothKey(String bluetoothKey) {
        this.bluetoothKey = bluetoothKey;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * All seven parameters are Strings, so passing them in the wrong order still compiles; the
     * order must be controlId, vin, bluetoothId, bluetoothKey, expireTime, syncStatus,
     * securityKey.
     */
    public BleKeyBean(String controlId, String vin, String bluetoothId, String bluetoothKey, String expireTime, String syncStatus, String securityKey) {
        this.controlId = controlId;
        this.vin = vin;
        this.bluetoothId = bluetoothId;
        this.bluetoothKey = bluetoothKey;
        this.expireTime = expireTime;
        this.syncStatus = syncStatus;
        this.securityKey = securityKey;
    }
}
