/*
 * Models a station list response: a string code, a message and a list of Data entries, each
 * describing one station with address, coordinates, counts, merchant details, opening times and
 * status codes. Data is a non-static inner class, so constructing one directly needs a Stations
 * instance, as in stations.new Data(). Setters store values as given and getters return them; no
 * method computes, filters or checks any field.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

public class Stations {


    /**
     * code : 200
     * data : [{"address":"xxxxxx","allowOpenFlag":"xxxxxx","alternateIdleNumber":"xxxxxx","alternateNumber":"xxxxxx","appointment":"xxxxxx","autoControl":"xxxxxx","belongSitech":"xxxxxx","coordinateX":"xxxxxx","coordinateY":"xxxxxx","directIdleNumber":"xxxxxx","directNumber":"xxxxxx","distance":"xxxxxx","merchantHoverLogo":"xxxxxx","merchantLogo":"xxxxxx","merchantName":"xxxxxx","merchantType":"xxxxxx","openEnd":"xxxxxx","openStart":"xxxxxx","stationCode":"xxxxxx","stationName":"xxxxxx","stationStatus":"xxxxxx","stationType":"xxxxxx","totalFree":"xxxxxx","totalPile":"xxxxxx","vipType":"xxxxxx"}]
     * message : xxxxxx
     */

    private String code;
    private String message;
    /**
     * address : xxxxxx
     * allowOpenFlag : xxxxxx
     * alternateIdleNumber : xxxxxx
     * alternateNumber : xxxxxx
     * appointment : xxxxxx
     * autoControl : xxxxxx
     * belongSitech : xxxxxx
     * coordinateX : xxxxxx
     * coordinateY : xxxxxx
     * directIdleNumber : xxxxxx
     * directNumber : xxxxxx
     * distance : xxxxxx
     * merchantHoverLogo : xxxxxx
     * merchantLogo : xxxxxx
     * merchantName : xxxxxx
     * merchantType : xxxxxx
     * openEnd : xxxxxx
     * openStart : xxxxxx
     * stationCode : xxxxxx
     * stationName : xxxxxx
     * stationStatus : xxxxxx
     * stationType : xxxxxx
     * totalFree : xxxxxx
     * totalPile : xxxxxx
     * vipType : xxxxxx
     */

    private List<Data> data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * Only the first ten fields are declared here; the other fifteen are declared after the
     * accessors at the end of the class, which Java allows, so look there before adding a field.
     */
    public class Data {
        private String address;
        /**
         * allowOpenFlag, appointment, autoControl and belongSitech are int codes stored unchecked;
         * this class defines no constants for them.
         */
        private int allowOpenFlag;
        /**
         * Stored as a String while alternateNumber and the direct counts are ints, so arithmetic
         * across them needs a parse first.
         */
        private String alternateIdleNumber;
        private int alternateNumber;
        private int appointment;
        private int autoControl;
        private int belongSitech;
        /**
         * The coordinates are Strings, so any distance or map calculation has to parse them;
         * nothing here checks their format.
         */
        private String coordinateX;
        private String coordinateY;
        private int directIdleNumber;

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAllowOpenFlag(int allowOpenFlag) {
            this.allowOpenFlag = allowOpenFlag;
        }

        public int getAllowOpenFlag() {
            return allowOpenFlag;
        }

        public void setAlternateIdleNumber(String alternateIdleNumber) {
            this.alternateIdleNumber = alternateIdleNumber;
        }

        public String getAlternateIdleNumber() {
            return alternateIdleNumber;
        }

        public void setAlternateNumber(int alternateNumber) {
            this.alternateNumber = alternateNumber;
        }

        public int getAlternateNumber() {
            return alternateNumber;
        }

        public void setAppointment(int appointment) {
            this.appointment = appointment;
        }

        public int getAppointment() {
            return appointment;
        }

        public void setAutoControl(int autoControl) {
            this.autoControl = autoControl;
        }

        public int getAutoControl() {
            return autoControl;
        }

        public void setBelongSitech(int belongSitech) {
            this.belongSitech = belongSitech;
        }

        public int getBelongSitech() {
            return belongSitech;
        }

        public void setCoordinateX(String coordinateX) {
            this.coordinateX = coordinateX;
        }

        public String getCoordinateX() {
            return coordinateX;
        }

        public void setCoordinateY(String coordinateY) {
            this.coordinateY = coordinateY;
        }

        public String getCoordinateY() {
            return coordinateY;
        }

        public void setDirectIdleNumber(int directIdleNumber) {
            this.directIdleNumber = directIdleNumber;
        }

        public int getDirectIdleNumber() {
            return directIdleNumber;
        }

        public void setDirectNumber(int directNumber) {
            this.directNumber = directNumber;
        }

        public int getDirectNumber() {
            return directNumber;
        }

        /**
         * distance is a String stored as given; this class does not compute it from the
         * coordinates.
         */
        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getDistance() {
            return distance;
        }

        public void setMerchantHoverLogo(String merchantHoverLogo) {
            this.merchantHoverLogo = merchantHoverLogo;
        }

        public String getMerchantHoverLogo() {
            return merchantHoverLogo;
        }

        /**
         * Logos are stored as Strings with no loading or checking here, and merchantHoverLogo is
         * stored separately, not derived from merchantLogo.
         */
        public void setMerchantLogo(String merchantLogo) {
            this.merchantLogo = merchantLogo;
        }

        public String getMerchantLogo() {
            return merchantLogo;
        }

        public void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public void setMerchantType(int merchantType) {
            this.merchantType = merchantType;
        }

        public int getMerchantType() {
            return merchantType;
        }

        /**
         * Opening times are kept as Strings with no parsing, so their format is whatever the
         * source provides, and nothing checks that openStart precedes openEnd.
         */
        public void setOpenEnd(String openEnd) {
            this.openEnd = openEnd;
        }

        public String getOpenEnd() {
            return openEnd;
        }

        public void setOpenStart(String openStart) {
            this.openStart = openStart;
        }

        public String getOpenStart() {
            return openStart;
        }

        public void setStationCode(String stationCode) {
            this.stationCode = stationCode;
        }

        public String getStationCode() {
            return stationCode;
        }

        public void setStationName(String stationName) {
            this.stationName = stationName;
        }

        public String getStationName() {
            return stationName;
        }

        /**
         * Status and type are plain ints with no mapping here, so callers must interpret the
         * codes.
         */
        public void setStationStatus(int stationStatus) {
            this.stationStatus = stationStatus;
        }

        public int getStationStatus() {
            return stationStatus;
        }

        public void setStationType(int stationType) {
            this.stationType = stationType;
        }

        public int getStationType() {
            return stationType;
        }

        /**
         * totalFree and totalPile are independent ints; nothing keeps totalFree at or below
         * totalPile or ties either one to the direct and alternate counts.
         */
        public void setTotalFree(int totalFree) {
            this.totalFree = totalFree;
        }

        public int getTotalFree() {
            return totalFree;
        }

        public void setTotalPile(int totalPile) {
            this.totalPile = totalPile;
        }

        public int getTotalPile() {
            return totalPile;
        }

        /**
         * vipType is a String while merchantType and stationType are ints, so each needs its own
         * comparison style.
         */
        public void setVipType(String vipType) {
            this.vipType = vipType;
        }

        public String getVipType() {
            return vipType;
        }

        /**
         * Second block of fields, placed after all accessors; each has a getter and a setter
         * above.
         */
        private int directNumber;
        private String distance;
        private String merchantHoverLogo;
        private String merchantLogo;
        private String merchantName;
        private int merchantType;
        private String openEnd;
        private String openStart;
        private String stationCode;
        private String stationName;
        private int stationStatus;
        private int stationType;
        private int totalFree;
        private int totalPile;
        private String vipType;
    }
}
