/*
 * Holds one charging-station response as plain data: a code and message beside a Data object that
 * pairs one Station with a Chargers group. Chargers splits piles into a Direct list and an
 * Alternate list, and each pile owns a list of ChargerPorts. Station keeps its fees as strings,
 * plus several rate objects whose entries are timed RateItems and idle-price lists of IdleFee that
 * each hold a FeeItem. Every class only stores and returns values, so any parsing of the string
 * amounts or reading of the int flags happens in the callers.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

/**
 * Every nested type here is a non-static inner class, so creating one with new needs an existing
 * ChargersInfo, as in info.new Station(), and each instance keeps a reference to that outer
 * object.
 */
public class ChargersInfo {


    /**
     * The status code is kept as text, so a check against it needs a string comparison rather than
     * a numeric one; it stays null until set.
     */
    private String code;

    /**
     * Payload with the station and its chargers; it is null until setData is called, so a chain
     * such as getData().getStation() must allow for that.
     */
    private Data data;

    /**
     * Message text stored as given; nothing in this class relates it to code.
     */
    private String message;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Joins the two halves of the payload. Station and chargers are set independently, so either
     * may be null while the other is present.
     */
    public class Data {

        private Chargers chargers;

        private Station station;

        public Chargers getChargers() {
            return chargers;
        }

        public Station getStation() {
            return station;
        }

        public void setChargers(Chargers chargers) {
            this.chargers = chargers;
        }

        public void setStation(Station station) {
            this.station = station;
        }
    }

    /**
     * Money amounts, distance and coordinates are Strings that must be parsed before any
     * arithmetic. The flag and count fields are ints, and an unset int reads 0, so an absent value
     * cannot be told apart from an explicit 0.
     */
    public class Station {

        /**
         * 站点编码
         */
        private String stationCode;

        /**
         * 1：交流 2：直流 3：交直流
         */
        private int stationType;

        /**
         * 充电站名称
         */
        private String stationName;

        /**
         * 商户编码
         */
        private String merchantCode;

        /**
         * 省份编码
         */
        private String provinceCode;

        /**
         * 城市编码
         */
        private String cityCode;

        /**
         * 区域编码
         */
        private String areaCode;

        /**
         * 地址
         */
        private String address;

        /**
         * 周围空闲充电桩数
         */
        private int idle;

        /**
         * 距离
         */
        private String distance;

        /**
         * vip专享 1是0否
         */
        private String vipType;

        /**
         * 经度
         */
        private String coordinateX;

        /**
         * 纬度
         */
        private String coordinateY;

        /**
         * 服务费
         */
        private String serviceFee;

        /**
         * 电费(1个平段)
         */
        private String chargeFee;

        /**
         * 是否直充 2直充 其他交流
         */
        private int stationStatus;

        /**
         * 直流可用桩数
         */
        private int directNumber;

        /**
         * 交流可用桩数
         */
        private int alternateNumber;

        /**
         * 是否是自营站点 1是 0不是
         */
        private int belongSitech;

        /**
         * 手续费率，适用于服务费、停车费
         */
        private ChargeFeeRate serviceFeeRate;

        /**
         * 电动智联使用字段，表示手续费率，适用于服务费、停车费、小数类型字段
         */
        private ChargeFeeRate serviceFeeRate1;

        /**
         * 取整数，此编码0表示范围未知[warning;适用于服务费、停车费、取整型字段]
         */
        private int parkingFeePayModel;


        /**
         * Uses the same ChargeFeeRate shape as the service and parking rates: a singleRate string,
         * a list of timed RateItems, a remark and an int model.
         */
        private ChargeFeeRate chargeFeeRate;

        /**
         * Held as the separate ChargeFeeRate1 type, which has the same four fields but cannot be
         * assigned to or from ChargeFeeRate, so code that reads both needs one path per type.
         */
        private ChargeFeeRate1 chargeFeeRate1;

        /**
         * The parking rate shares the ChargeFeeRate type with chargeFeeRate, so the same reading
         * code can serve both.
         */
        private ChargeFeeRate parkingFeeRate;


        /**
         * 交流空闲价格时段数组[{timeSlot:""，fee:""} ]
         */
        private List<IdleFee> alternateIdleFee;

        /**
         * 直流空闲价格时段数组[{timeSlot:""，fee:""} ]
         */
        private List<IdleFee> directIdleFee;

        /**
         * 交流预约费用说明
         */
        private String alternateIdleReservationFee;

        /**
         * 直流预约费用说明
         */
        private String directIdleReservationFee;

        /**
         * 交流空闲桩数
         */
        private int alternateIdleNumber;

        /**
         * 直流空闲桩数
         */
        private int directIdleNumber;

        /**
         * 开放开始时间
         */
        private String openStart;

        /**
         * 开放结束时间
         */
        private String openEnd;

        /**
         * 订单手续费 用于暂未接入内容平台的商户
         */
        private String chargeFeeAmount;

        /**
         * 1：站点可开启；
         * 0：站点不可开启
         */
        private int allowOpenFlag;

        /**
         * 0自营 1商户
         */
        private int merchantType;

        /**
         * 商户logo
         */
        private String merchantLogo;

        /**
         * 商户悬浮logo
         */
        private String merchantHoverLogo;

        /**
         * 车机开启/关闭控制：0自动 1手动
         */
        private int autoControl;


        /**
         * 支持预约1是 0否
         */
        private int appointment;

        /**
         * 商户名称
         */
        private String merchantName;

        /**
         * 交流桩的预约费用收费规则；model:1按照手续费率收费，需要乘以getChargeFeeRate； 2 按照单次价格收费,singleRate

         */
        private ReservationFeeRate reservationFeeRate;

        //电动智联收费模式（交流预约）
        private ReservationFeeRate1 reservationFeeRate1;

        /**
         * Whole-number rates for the alternate and direct sides. They default to 0 when never set,
         * and nothing in this class links them to the rate objects above.
         */
        private int standardAlternateRate;
        private int standardDirectRate;

        public int getAutoControl() {
            return autoControl;
        }

        public void setAutoControl(int autoControl) {
            this.autoControl = autoControl;
        }

        public int getAppointment() {
            return appointment;
        }

        public void setAppointment(int appointment) {
            this.appointment = appointment;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        /**
         * Returns the reservation rule as stored. The reservationFeeRate and reservationFeeRate1
         * fields are separate, and reading one never falls back to the other.
         */
        public ReservationFeeRate getReservationFeeRate() {
            return reservationFeeRate;
        }

        public void setReservationFeeRate(ReservationFeeRate reservationFeeRate) {
            this.reservationFeeRate = reservationFeeRate;
        }

        public ReservationFeeRate1 getReservationFeeRate1() {
            return reservationFeeRate1;
        }

        public void setReservationFeeRate1(ReservationFeeRate1 reservationFeeRate1) {
            this.reservationFeeRate1 = reservationFeeRate1;
        }

        public String getStationCode() {
            return stationCode;
        }

        public void setStationCode(String stationCode) {
            this.stationCode = stationCode;
        }

        /**
         * Returns the raw int code with no mapping to a name; an unset value reads 0.
         */
        public int getStationType() {
            return stationType;
        }

        public void setStationType(int stationType) {
            this.stationType = stationType;
        }

        public String getStationName() {
            return stationName;
        }

        public void setStationName(String stationName) {
            this.stationName = stationName;
        }

        public String getMerchantCode() {
            return merchantCode;
        }

        public void setMerchantCode(String merchantCode) {
            this.merchantCode = merchantCode;
        }

        public String getProvinceCode() {
            return provinceCode;
        }

        public void setProvinceCode(String provinceCode) {
            this.provinceCode = provinceCode;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * idle is its own count, separate from alternateIdleNumber and directIdleNumber. Nothing
         * here keeps it equal to their sum: values of 3 and 2 do not make idle 5 unless a caller
         * sets it.
         */
        public int getIdle() {
            return idle;
        }

        public void setIdle(int idle) {
            this.idle = idle;
        }


        /**
         * Unlike the other yes/no fields, which are ints, vipType is a String, so it needs a text
         * comparison and may be null.
         */
        public String getVipType() {
            return vipType;
        }

        public void setVipType(String vipType) {
            this.vipType = vipType;
        }

        /**
         * Coordinates come back exactly as stored strings. Any map or distance use has to parse
         * them and handle null or non-numeric text.
         */
        public String getCoordinateX() {
            return coordinateX;
        }

        public void setCoordinateX(String coordinateX) {
            this.coordinateX = coordinateX;
        }

        public String getCoordinateY() {
            return coordinateY;
        }

        public void setCoordinateY(String coordinateY) {
            this.coordinateY = coordinateY;
        }

        /**
         * Returns only the flat fee string. The per-slot breakdown sits separately in the IdleFee
         * lists and rate objects, which this getter does not consult.
         */
        public String getServiceFee() {
            return serviceFee;
        }

        public void setServiceFee(String serviceFee) {
            this.serviceFee = serviceFee;
        }

        public String getChargeFee() {
            return chargeFee;
        }

        public void setChargeFee(String chargeFee) {
            this.chargeFee = chargeFee;
        }

        public int getStationStatus() {
            return stationStatus;
        }

        public void setStationStatus(int stationStatus) {
            this.stationStatus = stationStatus;
        }

        /**
         * Counts are stored as given. Nothing here requires directIdleNumber to stay at or below
         * directNumber.
         */
        public int getDirectNumber() {
            return directNumber;
        }

        public void setDirectNumber(int directNumber) {
            this.directNumber = directNumber;
        }

        public int getAlternateNumber() {
            return alternateNumber;
        }

        public void setAlternateNumber(int alternateNumber) {
            this.alternateNumber = alternateNumber;
        }

        public int getBelongSitech() {
            return belongSitech;
        }

        public void setBelongSitech(int belongSitech) {
            this.belongSitech = belongSitech;
        }


        /**
         * Returns the stored list itself, not a copy, so changes a caller makes to it show up in
         * this Station. It is null when never set.
         */
        public List<IdleFee> getAlternateIdleFee() {
            return alternateIdleFee;
        }

        public void setAlternateIdleFee(List<IdleFee> alternateIdleFee) {
            this.alternateIdleFee = alternateIdleFee;
        }

        public List<IdleFee> getDirectIdleFee() {
            return directIdleFee;
        }

        public void setDirectIdleFee(List<IdleFee> directIdleFee) {
            this.directIdleFee = directIdleFee;
        }

        /**
         * Plain text kept apart from the structured reservationFeeRate objects; nothing keeps the
         * two in step.
         */
        public String getAlternateIdleReservationFee() {
            return alternateIdleReservationFee;
        }

        public void setAlternateIdleReservationFee(String alternateIdleReservationFee) {
            this.alternateIdleReservationFee = alternateIdleReservationFee;
        }

        public String getDirectIdleReservationFee() {
            return directIdleReservationFee;
        }

        public void setDirectIdleReservationFee(String directIdleReservationFee) {
            this.directIdleReservationFee = directIdleReservationFee;
        }

        public int getAlternateIdleNumber() {
            return alternateIdleNumber;
        }

        public void setAlternateIdleNumber(int alternateIdleNumber) {
            this.alternateIdleNumber = alternateIdleNumber;
        }

        public int getDirectIdleNumber() {
            return directIdleNumber;
        }

        public void setDirectIdleNumber(int directIdleNumber) {
            this.directIdleNumber = directIdleNumber;
        }

        /**
         * Opening bounds are plain strings. This class does not check that openStart comes before
         * openEnd, or that either one is a valid time.
         */
        public String getOpenStart() {
            return openStart;
        }

        public void setOpenStart(String openStart) {
            this.openStart = openStart;
        }

        public String getOpenEnd() {
            return openEnd;
        }

        public void setOpenEnd(String openEnd) {
            this.openEnd = openEnd;
        }

        public String getChargeFeeAmount() {
            return chargeFeeAmount;
        }

        public void setChargeFeeAmount(String chargeFeeAmount) {
            this.chargeFeeAmount = chargeFeeAmount;
        }

        public int getAllowOpenFlag() {
            return allowOpenFlag;
        }

        public void setAllowOpenFlag(int allowOpenFlag) {
            this.allowOpenFlag = allowOpenFlag;
        }

        public int getMerchantType() {
            return merchantType;
        }

        public void setMerchantType(int merchantType) {
            this.merchantType = merchantType;
        }

        public String getMerchantLogo() {
            return merchantLogo;
        }

        public void setMerchantLogo(String merchantLogo) {
            this.merchantLogo = merchantLogo;
        }

        public String getMerchantHoverLogo() {
            return merchantHoverLogo;
        }

        public void setMerchantHoverLogo(String merchantHoverLogo) {
            this.merchantHoverLogo = merchantHoverLogo;
        }

        /**
         * Distance is stored as text, so sorting stations by it needs parsing first. Comparing the
         * strings directly orders them alphabetically, putting "10" before "9".
         */
        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public ChargeFeeRate1 getChargeFeeRate1() {
            return chargeFeeRate1;
        }

        public void setChargeFeeRate1(ChargeFeeRate1 chargeFeeRate1) {
            this.chargeFeeRate1 = chargeFeeRate1;
        }

        /**
         * Although named like chargeFeeRate1, this field and its accessors use ChargeFeeRate. Its
         * value can therefore swap with serviceFeeRate, but not with chargeFeeRate1.
         */
        public ChargeFeeRate getServiceFeeRate1() {
            return serviceFeeRate1;
        }

        public void setServiceFeeRate1(ChargeFeeRate serviceFeeRate1) {
            this.serviceFeeRate1 = serviceFeeRate1;
        }

        public ChargeFeeRate getChargeFeeRate() {
            return chargeFeeRate;
        }

        public void setChargeFeeRate(ChargeFeeRate chargeFeeRate) {
            this.chargeFeeRate = chargeFeeRate;
        }

        public ChargeFeeRate getParkingFeeRate() {
            return parkingFeeRate;
        }

        public void setParkingFeeRate(ChargeFeeRate parkingFeeRate) {
            this.parkingFeeRate = parkingFeeRate;
        }

        public ChargeFeeRate getServiceFeeRate() {
            return serviceFeeRate;
        }

        public void setServiceFeeRate(ChargeFeeRate serviceFeeRate) {
            this.serviceFeeRate = serviceFeeRate;
        }

        /**
         * Returns the int mode as stored. Because 0 is also what an unset field reads, absence and
         * an explicit 0 look the same.
         */
        public int getParkingFeePayModel() {
            return parkingFeePayModel;
        }

        public void setParkingFeePayModel(int parkingFeePayModel) {
            this.parkingFeePayModel = parkingFeePayModel;
        }

        public int getStandardAlternateRate() {
            return standardAlternateRate;
        }

        public void setStandardAlternateRate(int standardAlternateRate) {
            this.standardAlternateRate = standardAlternateRate;
        }

        public int getStandardDirectRate() {
            return standardDirectRate;
        }

        public void setStandardDirectRate(int standardDirectRate) {
            this.standardDirectRate = standardDirectRate;
        }
    }

    /**
     * Groups piles by kind into two lists. Each list may be null or empty on its own, so a total
     * pile count must guard both.
     */
    public class Chargers {

        private List<Direct> direct;

        private List<Alternate> alternate;

        /**
         * Returns the list object itself, so a pile added or removed through it is seen by every
         * holder of this Chargers.
         */
        public List<Direct> getDirect() {
            return direct;
        }

        public List<Alternate> getAlternate() {
            return alternate;
        }

        public void setDirect(List<Direct> direct) {
            this.direct = direct;
        }

        public void setAlternate(List<Alternate> alternate) {
            this.alternate = alternate;
        }
    }

    /**
     * Direct and Alternate have identical fields but are unrelated types, so a List<Direct> cannot
     * be handled as a List<Alternate>. Logic shared between them must be written once per type.
     */
    public class Direct {

        /**
         * 电桩编号
         */
        private String chargerCode;

        /**
         * 电桩序列号
         */
        private String serialNumber;

        /**
         * 电桩类型 1交流 2 直流
         */
        private int chargerType;

        /**
         * 是否允许预约 0不允许
         */
        private int reserveCharge;

        /**
         * 是否允许开始充电 0不允许
         */
        private int startCharge;

        /**
         * 自动开始充电 0不允许
         */
        private int autoStartCharge;

        /**
         * Ports of this pile, each with its own status and QR code; the list is null until set.
         */
        private List<ChargerPorts> chargerPorts;


        public String getChargerCode() {
            return chargerCode;
        }

        public void setChargerCode(String chargerCode) {
            this.chargerCode = chargerCode;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        /**
         * chargerType is stored apart from the list that holds the pile, and nothing here makes
         * the two agree.
         */
        public int getChargerType() {
            return chargerType;
        }

        public void setChargerType(int chargerType) {
            this.chargerType = chargerType;
        }

        /**
         * The reserve, start and auto-start flags are independent ints. Nothing here ties one to
         * another, so each must be checked on its own.
         */
        public int getReserveCharge() {
            return reserveCharge;
        }

        public void setReserveCharge(int reserveCharge) {
            this.reserveCharge = reserveCharge;
        }

        public int getStartCharge() {
            return startCharge;
        }

        public void setStartCharge(int startCharge) {
            this.startCharge = startCharge;
        }

        public int getAutoStartCharge() {
            return autoStartCharge;
        }

        public void setAutoStartCharge(int autoStartCharge) {
            this.autoStartCharge = autoStartCharge;
        }

        public List<ChargerPorts> getChargerPorts() {
            return chargerPorts;
        }

        public void setChargerPorts(List<ChargerPorts> chargerPorts) {
            this.chargerPorts = chargerPorts;
        }
    }

    /**
     * Same fields and accessors as Direct, kept as a separate type for the alternate list. A
     * change to one class is not carried over to the other.
     */
    public class Alternate {

        /**
         * 电桩编号
         */
        private String chargerCode;

        /**
         * 电桩序列号
         */
        private String serialNumber;

        /**
         * 电桩类型 1交流 2 直流
         */
        private int chargerType;

        /**
         * 是否允许预约 0不允许
         */
        private int reserveCharge;

        /**
         * 是否允许开始充电 0不允许
         */
        private int startCharge;

        /**
         * 自动开始充电 0不允许
         */
        private int autoStartCharge;

        /**
         * Port list shaped exactly like Direct's, so the same ChargerPorts handling serves both
         * pile lists.
         */
        private List<ChargerPorts> chargerPorts;


        public String getChargerCode() {
            return chargerCode;
        }

        public void setChargerCode(String chargerCode) {
            this.chargerCode = chargerCode;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public int getChargerType() {
            return chargerType;
        }

        public void setChargerType(int chargerType) {
            this.chargerType = chargerType;
        }

        public int getReserveCharge() {
            return reserveCharge;
        }

        public void setReserveCharge(int reserveCharge) {
            this.reserveCharge = reserveCharge;
        }

        public int getStartCharge() {
            return startCharge;
        }

        public void setStartCharge(int startCharge) {
            this.startCharge = startCharge;
        }

        public int getAutoStartCharge() {
            return autoStartCharge;
        }

        public void setAutoStartCharge(int autoStartCharge) {
            this.autoStartCharge = autoStartCharge;
        }

        public List<ChargerPorts> getChargerPorts() {
            return chargerPorts;
        }

        public void setChargerPorts(List<ChargerPorts> chargerPorts) {
            this.chargerPorts = chargerPorts;
        }
    }

    /**
     * One outlet on a pile. portStatus is a bare int with no enum behind it, so a status that was
     * never set reads 0, which is not among the codes listed for it.
     */
    public class ChargerPorts {

        /**
         * 电桩端口编号
         */
        private String portNumber;

        /**
         * 端口状态：
         1：正常状态
         2：充电枪在线充电状态
         3：充电枪未连接,但正在充电
         4：不可用
         5：充电枪故障
         6：未连接充电枪
         7:故障码为"充电枪拔出"
         8:接收不到API最新数据
         9:未知状态
         */
        private int portStatus;

        /**
         * 电桩端口二维码
         */
        private String qrCode;

        /**
         * The port number is a String, so ports ordered by it sort as text, placing "10" ahead of
         * "2".
         */
        public String getPortNumber() {
            return portNumber;
        }

        public void setPortNumber(String portNumber) {
            this.portNumber = portNumber;
        }

        public int getPortStatus() {
            return portStatus;
        }

        public void setPortStatus(int portStatus) {
            this.portStatus = portStatus;
        }

        /**
         * The QR content is kept as a string that is passed through untouched; nothing here reads
         * or validates it.
         */
        public String getQrCode() {
            return qrCode;
        }

        public void setQrCode(String qrCode) {
            this.qrCode = qrCode;
        }
    }

    /**
     * A rate rule can carry a single rate string and a list of timed RateItems at once. Nothing
     * enforces that only one form is filled, so a reader must cope with either being null.
     */
    public class ChargeFeeRate {

        /**
         * The single rate is text, while RateItems hold a double, so the two forms need different
         * conversions before they can be compared.
         */
        private String singleRate;

        /**
         * Time-slotted rates kept in the order they were set, with no check for gaps or overlaps
         * between slots.
         */
        private List<RateItems> rateItems;

        /**
         * Free text with no effect on any other field here.
         */
        private String remark;

        /**
         * 规则错误，比如手续费率有效期过期, model 0，剩下的均为规则，
         * model==1ChargeFeeRate 需要X100
         */
        private int model;

        public String getSingleRate() {
            return singleRate;
        }

        public void setSingleRate(String singleRate) {
            this.singleRate = singleRate;
        }

        public List<RateItems> getRateItems() {
            return rateItems;
        }

        public void setRateItems(List<RateItems> rateItems) {
            this.rateItems = rateItems;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getModel() {
            return model;
        }

        public void setModel(int model) {
            this.model = model;
        }
    }

    /**
     * One time slot with its rate. Start and end are strings with no parsing or ordering check, so
     * a slot written as 22:00 to 06:00 is stored as given and left to the caller to interpret.
     */
    public class RateItems {

        private String endTime;

        /**
         * The rate is a double, so decimal rates carry binary rounding; a value such as 0.1 is not
         * held exactly.
         */
        private double rate;

        private String startTime;

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * Mirror of ChargeFeeRate with the same four fields. Within this file only
     * Station.chargeFeeRate1 uses it.
     */
    public class ChargeFeeRate1 {

        /**
         * 不是手续费率
         */
        private String singleRate;

        /**
         * 是时间段手续费率
         */
        private List<RateItems> rateItems;

        private String remark;

        /**
         * The model defaults to 0 when never set, as in ChargeFeeRate.
         */
        private int model;

        public String getSingleRate() {
            return singleRate;
        }

        public void setSingleRate(String singleRate) {
            this.singleRate = singleRate;
        }

        public List<RateItems> getRateItems() {
            return rateItems;
        }

        public void setRateItems(List<RateItems> rateItems) {
            this.rateItems = rateItems;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getModel() {
            return model;
        }

        public void setModel(int model) {
            this.model = model;
        }

        /**
         * As an inner class, this no-argument constructor still takes a hidden ChargersInfo
         * parameter, so creating it through reflection requires the outer instance.
         */
        public ChargeFeeRate1() {
        }

    }

    /**
     * One priced time slot in a station's idle-fee list. fee is a single total string while
     * feeItem splits it into charge and service parts, and nothing here keeps the two consistent.
     */
    public class IdleFee {

        private String fee;

        private FeeItem feeItem;

        /**
         * The slot label is text, and its format is not checked here.
         */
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
     * Both amounts are strings, so summing them requires parsing each one. "1.2" and "0.8" give
     * 2.0 only after conversion, because joining the strings gives "1.20.8".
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

    //预约费用
    public class ReservationFeeRate {

        /**
         * Same four fields as ChargeFeeRate but a separate type, so code written for ChargeFeeRate
         * cannot accept one without conversion.
         */
        private String singleRate;

        private List<RateItems> rateItems;

        private String remark;

        private int model;

        public String getSingleRate() {
            return singleRate;
        }

        public void setSingleRate(String singleRate) {
            this.singleRate = singleRate;
        }

        public List<RateItems> getRateItems() {
            return rateItems;
        }

        public void setRateItems(List<RateItems> rateItems) {
            this.rateItems = rateItems;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getModel() {
            return model;
        }

        public void setModel(int model) {
            this.model = model;
        }
    }

    /**
     * Another copy of the same four-field shape, held in Station.reservationFeeRate1 beside
     * reservationFeeRate; each is set and read separately.
     */
    public class ReservationFeeRate1 {

        private String singleRate;

        private List<RateItems> rateItems;

        private String remark;

        private int model;

        public String getSingleRate() {
            return singleRate;
        }

        public void setSingleRate(String singleRate) {
            this.singleRate = singleRate;
        }

        public List<RateItems> getRateItems() {
            return rateItems;
        }

        public void setRateItems(List<RateItems> rateItems) {
            this.rateItems = rateItems;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getModel() {
            return model;
        }

        public void setModel(int model) {
            this.model = model;
        }
    }


}
