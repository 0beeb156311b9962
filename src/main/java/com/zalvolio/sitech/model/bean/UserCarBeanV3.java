/*
 * Holds one vehicle entry linked to a user in the same shape as the V2 form, plus a Bluetooth
 * record, a role, a vehicle count and a licence number in the DMS sales record. It only stores
 * values and does no checking. Getters return fields as set: null for unset objects and Strings, 0
 * or false for primitives. Some values appear at two levels with different types: controlId is an
 * int here but a String in BluetoothDTO, and the purchase time is a String here but a long in
 * DmsSalesDTO. Nothing in the class keeps these copies in step.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * @desc : 用户关联车列表（不带分页）有默认车辆属性
 */

public class UserCarBeanV3 implements Serializable {

    private int grantMode;
    /**
     * The getter is getGrant2UserId but the setter is setGrant2userId, so bean-style tools derive
     * two property names: grant2UserId, which is readable, and grant2userId, which is writable.
     */
    private long grant2UserId; //服务端规则是grant**UserId
    /**
     * The getter and setter both use the spelling grant2userNickName, so that is the property name
     * bean-style tools see.
     */
    private String grant2UserNickName;//服务端规则是grant**UserNickName
    private String ownerUserId;
    /**
     * Two setters exist, taking int and long; the int one widens its argument, so
     * setGrantFromUserId(7) and setGrantFromUserId(7L) store the same value.
     */
    private long grantFromUserId;
    private String grantFromUserNickName;
    private boolean defaultVehicle;
    private String buyTime;
    private int grantExpireDays;
    private long grantExpireTime;
    private int controlStatus;
    private int controlId;
    private CarBeanV2.ProductionBean production;
    private boolean activation;


    private String vin;
    /**
     * Null until set, so callers reading its fields must check for null first.
     */
    private BluetoothDTO bluetooth;

    /**
     * This role is separate from BluetoothDTO.role; the class does not copy one to the other.
     */
    private String role;
    /**
     * An int count that reads 0 when unset.
     */
    private int vehicleCount;
    private DmsSalesDTO dmsSales;//厂家DMS信息


    public int getGrantMode() {
        return grantMode;
    }

    public long getGrant2UserId() {
        return grant2UserId;
    }

    public String getGrant2userNickName() {
        return grant2UserNickName;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }


    public long getGrantFromUserId() {
        return grantFromUserId;
    }

    public void setGrantFromUserId(int grantFromUserId) {
        this.grantFromUserId = grantFromUserId;
    }

    public String getGrantFromUserNickName() {
        return grantFromUserNickName;
    }

    public boolean isDefaultVehicle() {
        return defaultVehicle;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public int getGrantExpireDays() {
        return grantExpireDays;
    }

    public long getGrantExpireTime() {
        return grantExpireTime;
    }

    public int getControlStatus() {
        return controlStatus;
    }

    public int getControlId() {
        return controlId;
    }

    public CarBeanV2.ProductionBean getProduction() {
        return production;
    }

    public boolean isActivation() {
        return activation;
    }


    public String getVin() {
        return vin;
    }

    public void setGrantMode(int grantMode) {
        this.grantMode = grantMode;
    }

    public void setGrant2userId(long grant2userId) {
        this.grant2UserId = grant2userId;
    }

    public void setGrant2userNickName(String grant2userNickName) {
        this.grant2UserNickName = grant2userNickName;
    }

    public void setGrantFromUserId(long grantFromUserId) {
        this.grantFromUserId = grantFromUserId;
    }

    public void setGrantFromUserNickName(String grantFromUserNickName) {
        this.grantFromUserNickName = grantFromUserNickName;
    }

    public void setDefaultVehicle(boolean defaultVehicle) {
        this.defaultVehicle = defaultVehicle;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public void setGrantExpireDays(int grantExpireDays) {
        this.grantExpireDays = grantExpireDays;
    }

    public void setGrantExpireTime(long grantExpireTime) {
        this.grantExpireTime = grantExpireTime;
    }

    public void setControlStatus(int controlStatus) {
        this.controlStatus = controlStatus;
    }

    public void setControlId(int controlId) {
        this.controlId = controlId;
    }

    public void setProduction(CarBeanV2.ProductionBean production) {
        this.production = production;
    }

    public void setActivation(boolean activation) {
        this.activation = activation;
    }


    public void setVin(String vin) {
        this.vin = vin;
    }


    public BluetoothDTO getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(BluetoothDTO bluetooth) {
        this.bluetooth = bluetooth;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getVehicleCount() {
        return vehicleCount;
    }

    public void setVehicleCount(int vehicleCount) {
        this.vehicleCount = vehicleCount;
    }

    public DmsSalesDTO getDmsSales() {
        return dmsSales;
    }

    public void setDmsSales(DmsSalesDTO dmsSales) {
        this.dmsSales = dmsSales;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing UserCarBeanV3. All its fields are
     * Strings, including expireTime, unlike the outer class's long grantExpireTime.
     */
    public class BluetoothDTO implements Serializable {

        private String bluetoothId;
        private String syncStatus;

        /**
         * Both key fields are held as plain Strings, and their getters return them unchanged.
         */
        private String bluetoothKey;
        /**
         * A String here, while the outer controlId is an int; converting between them is left to
         * callers.
         */
        private String controlId;
        private String expireTime;
        private String role;
        private String securityKey;
        /**
         * Separate from the outer vin, and the class does not keep the two the same.
         */
        private String vin;

        public String getBluetoothId() {
            return bluetoothId;
        }

        public void setBluetoothId(String bluetoothId) {
            this.bluetoothId = bluetoothId;
        }

        public String getSyncStatus() {
            return syncStatus;
        }

        public void setSyncStatus(String syncStatus) {
            this.syncStatus = syncStatus;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getBluetoothKey() {
            return bluetoothKey;
        }

        public void setBluetoothKey(String bluetoothKey) {
            this.bluetoothKey = bluetoothKey;
        }

        public String getControlId() {
            return controlId;
        }

        public void setControlId(String controlId) {
            this.controlId = controlId;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getSecurityKey() {
            return securityKey;
        }

        public void setSecurityKey(String securityKey) {
            this.securityKey = securityKey;
        }
    }

    /**
     * Non-static inner class whose fields are public, so callers can read buyTime and licenseNo
     * directly or through the accessors; buyTime is a long that defaults to 0, and licenseNo is a
     * String that defaults to null.
     */
    public class DmsSalesDTO implements Serializable {
        public long buyTime;
        public String licenseNo;


        public long getBuyTime() {
            return buyTime;
        }

        public String getLicenseNo() {
            return licenseNo;
        }

        public void setBuyTime(long buyTime) {
            this.buyTime = buyTime;
        }

        public void setLicenseNo(String licenseNo) {
            this.licenseNo = licenseNo;
        }
    }
}
