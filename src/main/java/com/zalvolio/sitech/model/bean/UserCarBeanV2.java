/*
 * Holds one vehicle entry linked to a user: grant details between users, ownership, a default
 * flag, control state, production info, a VIN and a nested DMS sales record. It only stores
 * values, and its getters return fields as set. The purchase time appears twice, as a String here
 * and as a long inside DmsSalesDTO. Nothing in the class keeps these two values in step.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * @desc : 用户关联车列表
 */

public class UserCarBeanV2 implements Serializable {

    private int grantMode;
    /**
     * Stored as a long, so an unset value reads as 0.
     */
    private long grant2userId; //注意服务端是 2userId
    private String grant2UserNickName;//注意服务端是 2UserNickName
    private String ownerUserId;
    /**
     * Has two setters, one taking int and one taking long; the int one widens its argument, so 42
     * and 42L both store 42.
     */
    private long grantFromUserId;
    private String grantFromUserNickName;
    private boolean defaultVehicle;
    private String buyTime;
    private int grantExpireDays;
    /**
     * A long that reads 0 when unset; it is separate from grantExpireDays, and this class derives
     * neither value from the other.
     */
    private long grantExpireTime;
    private int controlStatus;
    private int controlId;
    /**
     * The type is declared in CarBeanV2; this class only holds the reference.
     */
    private CarBeanV2.ProductionBean production;
    private boolean activation;
    private DmsSalesDTO dmsSales;//厂家DMS信息


    public int getGrantMode() {
        return grantMode;
    }

    public long getGrant2userId() {
        return grant2userId;
    }

    /**
     * The getter is spelled grant2userNickName while the field uses grant2UserNickName; the setter
     * uses the getter's spelling, so bean-style tools see one property named grant2userNickName.
     */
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

    /**
     * Declared after its getter; where it sits has no effect.
     */
    private String vin;

    public void setGrantMode(int grantMode) {
        this.grantMode = grantMode;
    }

    public void setGrant2userId(long grant2userId) {
        this.grant2userId = grant2userId;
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


    public DmsSalesDTO getDmsSales() {
        return dmsSales;
    }

    public void setDmsSales(DmsSalesDTO dmsSales) {
        this.dmsSales = dmsSales;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing UserCarBeanV2; buyTime is public
     * and can be read directly as well as through the getter.
     */
    public class DmsSalesDTO implements Serializable {
        public long buyTime;

        public long getBuyTime() {
            return buyTime;
        }

        public void setBuyTime(long buyTime) {
            this.buyTime = buyTime;
        }
    }
}
