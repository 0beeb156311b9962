/*
 * Holds a nested result made only of fields with getters and setters: a top-level code, message
 * and one Data record. Data gathers address, coordinates, opening times, counts, fee strings and
 * several rate schedules. Six schedule types share one shape (an int model, a singleRate string, a
 * remark and a list of timed RateItems), while ParkingFeeRate keeps its items as plain strings.
 * The two idle-fee lists hold AlternateIdleFee and DirectIdleFee entries, and each entry points at
 * a FeeItem. No method validates, converts or computes, so what the values mean is decided by
 * whoever fills and reads them.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

/**
 * A new instance has code, data and message all null until the setters run. Every nested type is
 * an inner (non-static) class, so creating one with new needs an enclosing Detail, for example
 * detail.new Data() or detail.new RateItems().
 */
public class Detail {

    /**
     * Kept as text, so values compare by characters, not by number: "0" and "00" are different
     * codes. Nothing here checks the format.
     */
    private String code;
    /**
     * Stays null until setData is called, so a chain such as getData().getStationName() throws
     * NullPointerException on an unfilled Detail.
     */
    private Data data;
    private String message;

    public String getCode() {
        return code;
    }

    /**
     * Returns the stored Data object itself, not a copy, so changes made through it show up in
     * this Detail.
     */
    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Accepts any Data, including one created through another Detail (other.new Data()). The
     * stored object keeps its own hidden link to whichever Detail created it, not to this one.
     */
    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The int fields start at 0 and the String, object and list fields at null. An int that was
     * never set therefore cannot be told apart from one explicitly set to 0.
     */
    public class Data {

        private String address;
        /**
         * Held as an int rather than a boolean, so any int value is accepted; no range such as 0
         * or 1 is enforced here.
         */
        private int allowOpenFlag;
        /**
         * Nothing ties this count to alternateNumber: an idle count of 5 with a total of 3 is
         * stored as is, and the same holds for directIdleNumber and directNumber.
         */
        private int alternateIdleNumber;
        private String alternateIdleReservationFee;
        private int alternateNumber;
        private int appointment;
        private String areaCode;
        private int autoControl;
        private int belongSitech;
        /**
         * Fee amounts in this class are Strings, so any arithmetic needs the caller to parse them.
         * An empty or non-numeric string passes through the setter unchanged.
         */
        private String chargeFee;
        private String chargeFeeAmount;
        /**
         * ChargeFeeRate and ChargeFeeRate1 have identical members but are separate types. A value
         * of one cannot be passed to the other's setter, so a converter has to copy field by
         * field.
         */
        private ChargeFeeRate chargeFeeRate;
        private ChargeFeeRate1 chargeFeeRate1;
        private String cityCode;
        /**
         * Coordinates and distance (below) are Strings with no parsing, unit or range check in
         * this class.
         */
        private String coordinateX;
        private String coordinateY;
        private int directIdleNumber;
        private String directIdleReservationFee;
        private int directNumber;
        private String distance;
        private int idle;
        private String merchantCode;
        private String merchantHoverLogo;
        private String merchantLogo;
        private String merchantName;
        private int merchantType;
        /**
         * Opening times are free strings. openStart may be later than openEnd, and nothing here
         * rejects or reorders them.
         */
        private String openEnd;
        private String openStart;
        private int parkingFeePayModel;
        /**
         * Unlike every other rate field here, this type holds its items as List<String>, not
         * List<RateItems>, so code written for the other schedules cannot be reused on it
         * unchanged.
         */
        private ParkingFeeRate parkingFeeRate;
        private String provinceCode;
        /**
         * ReservationFeeRate and ReservationFeeRate1 share one shape but are distinct types, the
         * same as the charge and service pairs.
         */
        private ReservationFeeRate reservationFeeRate;
        private ReservationFeeRate1 reservationFeeRate1;
        private String serviceFee;
        /**
         * ServiceFeeRate and ServiceFeeRate1 are distinct types with the same members, so they are
         * not interchangeable.
         */
        private ServiceFeeRate serviceFeeRate;
        private ServiceFeeRate1 serviceFeeRate1;
        /**
         * The standard rates are ints, so a fractional value such as 1.5 cannot be stored here,
         * unlike RateItems.rate, which is a double.
         */
        private int standardAlternateRate;
        private int standardDirectRate;
        private String stationCode;
        private String stationName;
        private int stationStatus;
        private int stationType;
        private String vipType;

        /**
         * Null until set, which is distinct from an empty list, so code that iterates it must
         * handle both cases.
         */
        private List<AlternateIdleFee> alternateIdleFee;

        /**
         * Follows the same null-versus-empty rule as alternateIdleFee.
         */
        private List<DirectIdleFee> directIdleFee;

        public String getAddress() {
            return address;
        }

        public int getAllowOpenFlag() {
            return allowOpenFlag;
        }

        public int getAlternateIdleNumber() {
            return alternateIdleNumber;
        }

        public String getAlternateIdleReservationFee() {
            return alternateIdleReservationFee;
        }

        public int getAlternateNumber() {
            return alternateNumber;
        }

        public int getAppointment() {
            return appointment;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public int getAutoControl() {
            return autoControl;
        }

        public int getBelongSitech() {
            return belongSitech;
        }

        public String getChargeFee() {
            return chargeFee;
        }

        public String getChargeFeeAmount() {
            return chargeFeeAmount;
        }

        /**
         * Returns the stored schedule object, so changing its rateItems through this reference
         * changes this Data.
         */
        public ChargeFeeRate getChargeFeeRate() {
            return chargeFeeRate;
        }

        public ChargeFeeRate1 getChargeFeeRate1() {
            return chargeFeeRate1;
        }

        public String getCityCode() {
            return cityCode;
        }

        public String getCoordinateX() {
            return coordinateX;
        }

        public String getCoordinateY() {
            return coordinateY;
        }

        public int getDirectIdleNumber() {
            return directIdleNumber;
        }

        public String getDirectIdleReservationFee() {
            return directIdleReservationFee;
        }

        public int getDirectNumber() {
            return directNumber;
        }

        public String getDistance() {
            return distance;
        }

        public int getIdle() {
            return idle;
        }

        public String getMerchantCode() {
            return merchantCode;
        }

        public String getMerchantHoverLogo() {
            return merchantHoverLogo;
        }

        public String getMerchantLogo() {
            return merchantLogo;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public int getMerchantType() {
            return merchantType;
        }

        public String getOpenEnd() {
            return openEnd;
        }

        public String getOpenStart() {
            return openStart;
        }

        public int getParkingFeePayModel() {
            return parkingFeePayModel;
        }

        /**
         * May be null. Its getRateItems yields strings, not RateItems objects.
         */
        public ParkingFeeRate getParkingFeeRate() {
            return parkingFeeRate;
        }

        public String getProvinceCode() {
            return provinceCode;
        }

        public ReservationFeeRate getReservationFeeRate() {
            return reservationFeeRate;
        }

        public ReservationFeeRate1 getReservationFeeRate1() {
            return reservationFeeRate1;
        }

        public String getServiceFee() {
            return serviceFee;
        }

        public ServiceFeeRate getServiceFeeRate() {
            return serviceFeeRate;
        }

        public ServiceFeeRate1 getServiceFeeRate1() {
            return serviceFeeRate1;
        }

        public int getStandardAlternateRate() {
            return standardAlternateRate;
        }

        public int getStandardDirectRate() {
            return standardDirectRate;
        }

        public String getStationCode() {
            return stationCode;
        }

        public String getStationName() {
            return stationName;
        }

        public int getStationStatus() {
            return stationStatus;
        }

        public int getStationType() {
            return stationType;
        }

        public String getVipType() {
            return vipType;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAllowOpenFlag(int allowOpenFlag) {
            this.allowOpenFlag = allowOpenFlag;
        }

        public void setAlternateIdleNumber(int alternateIdleNumber) {
            this.alternateIdleNumber = alternateIdleNumber;
        }

        public void setAlternateIdleReservationFee(String alternateIdleReservationFee) {
            this.alternateIdleReservationFee = alternateIdleReservationFee;
        }

        public void setAlternateNumber(int alternateNumber) {
            this.alternateNumber = alternateNumber;
        }

        public void setAppointment(int appointment) {
            this.appointment = appointment;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public void setAutoControl(int autoControl) {
            this.autoControl = autoControl;
        }

        public void setBelongSitech(int belongSitech) {
            this.belongSitech = belongSitech;
        }

        public void setChargeFee(String chargeFee) {
            this.chargeFee = chargeFee;
        }

        public void setChargeFeeAmount(String chargeFeeAmount) {
            this.chargeFeeAmount = chargeFeeAmount;
        }

        /**
         * Stores the given reference without copying, so the caller and this Data share one
         * ChargeFeeRate.
         */
        public void setChargeFeeRate(ChargeFeeRate chargeFeeRate) {
            this.chargeFeeRate = chargeFeeRate;
        }

        public void setChargeFeeRate1(ChargeFeeRate1 chargeFeeRate1) {
            this.chargeFeeRate1 = chargeFeeRate1;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public void setCoordinateX(String coordinateX) {
            this.coordinateX = coordinateX;
        }

        public void setCoordinateY(String coordinateY) {
            this.coordinateY = coordinateY;
        }

        public void setDirectIdleNumber(int directIdleNumber) {
            this.directIdleNumber = directIdleNumber;
        }

        public void setDirectIdleReservationFee(String directIdleReservationFee) {
            this.directIdleReservationFee = directIdleReservationFee;
        }

        public void setDirectNumber(int directNumber) {
            this.directNumber = directNumber;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setIdle(int idle) {
            this.idle = idle;
        }

        public void setMerchantCode(String merchantCode) {
            this.merchantCode = merchantCode;
        }

        public void setMerchantHoverLogo(String merchantHoverLogo) {
            this.merchantHoverLogo = merchantHoverLogo;
        }

        public void setMerchantLogo(String merchantLogo) {
            this.merchantLogo = merchantLogo;
        }

        public void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        public void setMerchantType(int merchantType) {
            this.merchantType = merchantType;
        }

        public void setOpenEnd(String openEnd) {
            this.openEnd = openEnd;
        }

        public void setOpenStart(String openStart) {
            this.openStart = openStart;
        }

        public void setParkingFeePayModel(int parkingFeePayModel) {
            this.parkingFeePayModel = parkingFeePayModel;
        }

        public void setParkingFeeRate(ParkingFeeRate parkingFeeRate) {
            this.parkingFeeRate = parkingFeeRate;
        }

        public void setProvinceCode(String provinceCode) {
            this.provinceCode = provinceCode;
        }

        public void setReservationFeeRate(ReservationFeeRate reservationFeeRate) {
            this.reservationFeeRate = reservationFeeRate;
        }

        public void setReservationFeeRate1(ReservationFeeRate1 reservationFeeRate1) {
            this.reservationFeeRate1 = reservationFeeRate1;
        }

        public void setServiceFee(String serviceFee) {
            this.serviceFee = serviceFee;
        }

        public void setServiceFeeRate(ServiceFeeRate serviceFeeRate) {
            this.serviceFeeRate = serviceFeeRate;
        }

        public void setServiceFeeRate1(ServiceFeeRate1 serviceFeeRate1) {
            this.serviceFeeRate1 = serviceFeeRate1;
        }

        public void setStandardAlternateRate(int standardAlternateRate) {
            this.standardAlternateRate = standardAlternateRate;
        }

        public void setStandardDirectRate(int standardDirectRate) {
            this.standardDirectRate = standardDirectRate;
        }

        public void setStationCode(String stationCode) {
            this.stationCode = stationCode;
        }

        public void setStationName(String stationName) {
            this.stationName = stationName;
        }

        public void setStationStatus(int stationStatus) {
            this.stationStatus = stationStatus;
        }

        public void setStationType(int stationType) {
            this.stationType = stationType;
        }

        public void setVipType(String vipType) {
            this.vipType = vipType;
        }

        /**
         * Returns the stored list itself, so adding or removing entries through it changes this
         * Data.
         */
        public List<AlternateIdleFee> getAlternateIdleFee() {
            return alternateIdleFee;
        }

        /**
         * Keeps the caller's list object, so later changes the caller makes to that list also
         * appear here.
         */
        public void setAlternateIdleFee(List<AlternateIdleFee> alternateIdleFee) {
            this.alternateIdleFee = alternateIdleFee;
        }

        public List<DirectIdleFee> getDirectIdleFee() {
            return directIdleFee;
        }

        /**
         * Stores the caller's list reference as is; null is accepted.
         */
        public void setDirectIdleFee(List<DirectIdleFee> directIdleFee) {
            this.directIdleFee = directIdleFee;
        }
    }

    /**
     * Has the same members as ServiceFeeRate but a different type.
     */
    public class ServiceFeeRate1 {

        /**
         * A bare int with no named constants. Nothing in this class picks between singleRate and
         * rateItems based on it.
         */
        private int model;
        private List<RateItems> rateItems;
        private String remark;
        /**
         * Text, while each RateItems.rate is a double, so comparing the two needs a parse, e.g.
         * Double.parseDouble("1.5") == 1.5.
         */
        private String singleRate;

        public int getModel() {
            return model;
        }

        public List<RateItems> getRateItems() {
            return rateItems;
        }

        public String getRemark() {
            return remark;
        }

        public String getSingleRate() {
            return singleRate;
        }

        public void setModel(int model) {
            this.model = model;
        }

        public void setRateItems(List<RateItems> rateItems) {
            this.rateItems = rateItems;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSingleRate(String singleRate) {
            this.singleRate = singleRate;
        }
    }

    /**
     * Holds a model, a singleRate string, a remark and a list of RateItems, all stored as given.
     */
    public class ServiceFeeRate {

        private int model;
        private List<RateItems> rateItems;
        private String remark;
        private String singleRate;

        public int getModel() {
            return model;
        }

        public List<RateItems> getRateItems() {
            return rateItems;
        }

        public String getRemark() {
            return remark;
        }

        public String getSingleRate() {
            return singleRate;
        }

        public void setModel(int model) {
            this.model = model;
        }

        public void setRateItems(List<RateItems> rateItems) {
            this.rateItems = rateItems;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSingleRate(String singleRate) {
            this.singleRate = singleRate;
        }
    }

    /**
     * Shares its shape with ReservationFeeRate but cannot be assigned to it.
     */
    public class ReservationFeeRate1 {

        private int model;
        private List<RateItems> rateItems;
        private String remark;
        private String singleRate;

        public int getModel() {
            return model;
        }

        public List<RateItems> getRateItems() {
            return rateItems;
        }

        public String getRemark() {
            return remark;
        }

        public String getSingleRate() {
            return singleRate;
        }

        public void setModel(int model) {
            this.model = model;
        }

        public void setRateItems(List<RateItems> rateItems) {
            this.rateItems = rateItems;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSingleRate(String singleRate) {
            this.singleRate = singleRate;
        }
    }

    /**
     * Nothing checks that rateItems is non-empty, sorted by time, or free of gaps.
     */
    public class ReservationFeeRate {

        private int model;
        private List<RateItems> rateItems;
        private String remark;
        private String singleRate;

        public int getModel() {
            return model;
        }

        public List<RateItems> getRateItems() {
            return rateItems;
        }

        public String getRemark() {
            return remark;
        }

        public String getSingleRate() {
            return singleRate;
        }

        public void setModel(int model) {
            this.model = model;
        }

        public void setRateItems(List<RateItems> rateItems) {
            this.rateItems = rateItems;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSingleRate(String singleRate) {
            this.singleRate = singleRate;
        }
    }

    /**
     * Same model, remark and singleRate as the other schedules, but the item list holds plain
     * strings.
     */
    public class ParkingFeeRate {

        private int model;
        /**
         * Each entry is an unparsed string, so any timing or rate inside it must be split out by
         * the caller.
         */
        private List<String> rateItems;
        private String remark;
        private String singleRate;

        public int getModel() {
            return model;
        }

        public List<String> getRateItems() {
            return rateItems;
        }

        public String getRemark() {
            return remark;
        }

        public String getSingleRate() {
            return singleRate;
        }

        public void setModel(int model) {
            this.model = model;
        }

        public void setRateItems(List<String> rateItems) {
            this.rateItems = rateItems;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSingleRate(String singleRate) {
            this.singleRate = singleRate;
        }
    }

    /**
     * Shares its members with ChargeFeeRate but is a separate type.
     */
    public class ChargeFeeRate1 {

        private int model;
        private List<RateItems> rateItems;
        private String remark;
        private String singleRate;

        public int getModel() {
            return model;
        }

        public List<RateItems> getRateItems() {
            return rateItems;
        }

        public String getRemark() {
            return remark;
        }

        public String getSingleRate() {
            return singleRate;
        }

        public void setModel(int model) {
            this.model = model;
        }

        public void setRateItems(List<RateItems> rateItems) {
            this.rateItems = rateItems;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSingleRate(String singleRate) {
            this.singleRate = singleRate;
        }
    }

    /**
     * The list holds RateItems objects created from a Detail, since RateItems is also an inner
     * class.
     */
    public class ChargeFeeRate {

        private int model;
        private List<RateItems> rateItems;
        private String remark;
        private String singleRate;

        public int getModel() {
            return model;
        }

        public List<RateItems> getRateItems() {
            return rateItems;
        }

        public String getRemark() {
            return remark;
        }

        public String getSingleRate() {
            return singleRate;
        }

        public void setModel(int model) {
            this.model = model;
        }

        public void setRateItems(List<RateItems> rateItems) {
            this.rateItems = rateItems;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSingleRate(String singleRate) {
            this.singleRate = singleRate;
        }
    }

    /**
     * One timed entry. startTime and endTime are free strings with no ordering or overlap check
     * across a list.
     */
    public class RateItems {

        private String endTime;
        /**
         * A double, so decimal amounts can carry binary rounding: 0.1 + 0.2 gives
         * 0.30000000000000004, and a sum of rates may need rounding before display.
         */
        private double rate;
        private String startTime;

        public String getEndTime() {
            return endTime;
        }

        public double getRate() {
            return rate;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * Nothing checks that fee equals feeItem's chargeFee plus serviceFee; all three amounts are
     * strings.
     */
    public class AlternateIdleFee {

        private String fee;
        /**
         * May be null, so callers should check it before reading chargeFee or serviceFee.
         */
        private FeeItem feeItem;
        private String timeSlot;

        public String getFee() {
            return fee;
        }

        public FeeItem getFeeItem() {
            return feeItem;
        }

        public String getTimeSlot() {
            return timeSlot;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public void setFeeItem(FeeItem feeItem) {
            this.feeItem = feeItem;
        }

        public void setTimeSlot(String timeSlot) {
            this.timeSlot = timeSlot;
        }
    }

    /**
     * Shared by AlternateIdleFee and DirectIdleFee, and splits an amount into charge and service
     * parts kept as separate strings.
     */
    public class FeeItem {

        private String chargeFee;
        private String serviceFee;

        public String getChargeFee() {
            return chargeFee;
        }

        public String getServiceFee() {
            return serviceFee;
        }

        public void setChargeFee(String chargeFee) {
            this.chargeFee = chargeFee;
        }

        public void setServiceFee(String serviceFee) {
            this.serviceFee = serviceFee;
        }
    }

    /**
     * Has the same members as AlternateIdleFee but is a distinct type, so the two lists in Data
     * cannot hold each other's entries.
     */
    public class DirectIdleFee {

        private String fee;
        private FeeItem feeItem;
        private String timeSlot;

        public String getFee() {
            return fee;
        }

        public FeeItem getFeeItem() {
            return feeItem;
        }

        public String getTimeSlot() {
            return timeSlot;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public void setFeeItem(FeeItem feeItem) {
            this.feeItem = feeItem;
        }

        /**
         * Stores the slot text exactly as given, with no format check.
         */
        public void setTimeSlot(String timeSlot) {
            this.timeSlot = timeSlot;
        }
    }
}
