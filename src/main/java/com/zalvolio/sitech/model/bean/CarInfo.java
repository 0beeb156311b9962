/*
 * Models a vehicle record. Data holds activation, controlId, vin and a timestamp, plus a
 * Production block of descriptive fields and a VehicleStat block. VehicleStat aggregates eight
 * sections (Ac, Battery, Doors, Info, Mileage, Position, Tyre, Windows), each with its own String
 * timestamp, and adds the longs currentTimestamp and lastTime. Every nested class is non-static,
 * so each instance is created through a CarInfo, as in car.new Battery(), and holds a hidden
 * reference to it. No method derives or validates anything: each getter returns the stored
 * reference and each setter overwrites it.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Response wrapper holding code, message and data. Data and every nested type below implement
 * Serializable, so a populated CarInfo can be written with Java serialization.
 */
public class CarInfo implements Serializable {


    /**
     * Null until setData is called; a caller reading getData().getVehicleStat() must check each
     * level, since any of them may be absent.
     */
    private Data data;
    private String code;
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
     * Descriptive strings plus productionId and year; both ints read 0 when never set, which
     * cannot be told apart from a real 0.
     */
    public class Production implements Serializable {
        /**
         * productionId and the names near it are independent of Data's controlId and vin; no link
         * between them is checked here.
         */
        private int productionId;

        private String productionName;

        private String brand;

        private String brandCode;

        private String serial;

        private String serialCode;

        /**
         * level, model, modelCode, carType, structure, configurationCode, skuCode and
         * specification are all Strings accepted as given, with no check that a code matches its
         * name field.
         */
        private String level;

        private String model;

        private String modelCode;

        private String carType;

        private String structure;

        private String configurationCode;

        private String skuCode;

        private String specification;

        /**
         * Each colour is held twice, as colorExternal or colorInternal and as a matching Name
         * field; the two in each pair are set separately and nothing keeps them aligned.
         */
        private String colorExternal;

        private String colorExternalName;

        private String colorInternal;

        private String colorInternalName;

        private String description;

        /**
         * imgUrls and imgAppUrls are separate lists with no link enforced between them; the
         * getters return the stored lists themselves, so edits made through them change this
         * object.
         */
        private List<String> imgUrls;

        private List<String> imgAppUrls;

        private int year;

        public String getBrand() {
            return brand;
        }

        public String getBrandCode() {
            return brandCode;
        }

        public String getCarType() {
            return carType;
        }

        public String getColorExternal() {
            return colorExternal;
        }

        public String getColorExternalName() {
            return colorExternalName;
        }

        public String getColorInternal() {
            return colorInternal;
        }

        public String getColorInternalName() {
            return colorInternalName;
        }

        public String getConfigurationCode() {
            return configurationCode;
        }

        public String getDescription() {
            return description;
        }

        public List<String> getImgAppUrls() {
            return imgAppUrls;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        public String getLevel() {
            return level;
        }

        public String getModel() {
            return model;
        }

        public String getModelCode() {
            return modelCode;
        }

        public int getProductionId() {
            return productionId;
        }

        public String getProductionName() {
            return productionName;
        }

        public String getSerial() {
            return serial;
        }

        public String getSerialCode() {
            return serialCode;
        }

        public String getSkuCode() {
            return skuCode;
        }

        public String getSpecification() {
            return specification;
        }

        public String getStructure() {
            return structure;
        }

        public int getYear() {
            return year;
        }

        public void setBrand(String p) {
            brand = p;
        }

        public void setBrandCode(String p) {
            brandCode = p;
        }

        public void setCarType(String p) {
            carType = p;
        }

        public void setColorExternal(String p) {
            colorExternal = p;
        }

        public void setColorExternalName(String p) {
            colorExternalName = p;
        }

        public void setColorInternal(String p) {
            colorInternal = p;
        }

        public void setColorInternalName(String p) {
            colorInternalName = p;
        }

        public void setConfigurationCode(String p) {
            configurationCode = p;
        }

        public void setDescription(String p) {
            description = p;
        }

        public void setImgAppUrls(List<String> p) {
            imgAppUrls = p;
        }

        public void setImgUrls(List<String> p) {
            imgUrls = p;
        }

        public void setLevel(String p) {
            level = p;
        }

        public void setModel(String p) {
            model = p;
        }

        public void setModelCode(String p) {
            modelCode = p;
        }

        public void setProductionId(int p) {
            productionId = p;
        }

        public void setProductionName(String p) {
            productionName = p;
        }

        public void setSerial(String p) {
            serial = p;
        }

        public void setSerialCode(String p) {
            serialCode = p;
        }

        public void setSkuCode(String p) {
            skuCode = p;
        }

        public void setSpecification(String p) {
            specification = p;
        }

        public void setStructure(String p) {
            structure = p;
        }

        public void setYear(int p) {
            year = p;
        }
    }

    /**
     * Holds coordinates as doubles named glat and glng, whereas Info holds lat and lng as Strings,
     * so code that mixes the two must parse Info's values before comparing.
     */
    public class Position implements Serializable {

        private String address;

        /**
         * glat and glng default to 0.0, so a Position whose setters were never called reports 0.0,
         * 0.0 rather than null.
         */
        private double glat;

        private double glng;

        /**
         * A String, like the timestamp of every other section but unlike VehicleStat's long
         * fields, so comparing it with currentTimestamp needs a conversion this class does not
         * provide.
         */
        private String timestamp;

        public String getAddress() {
            return address;
        }

        public double getGlat() {
            return glat;
        }

        public double getGlng() {
            return glng;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setAddress(String p) {
            address = p;
        }

        public void setGlat(double p) {
            glat = p;
        }

        public void setGlng(double p) {
            glng = p;
        }

        public void setTimestamp(String p) {
            timestamp = p;
        }
    }

    /**
     * Each opening, engine and tailgate included, is a free-form String; no set of allowed values
     * is enforced, so callers must match the exact text they are given.
     */
    public class Doors implements Serializable {
        private String engine;

        private String frontLeft;

        private String frontRight;

        private String rearLeft;

        private String rearRight;

        private String tailgate;

        /**
         * Each section carries its own timestamp, so within one VehicleStat the Doors values can
         * describe a different moment from Windows or Tyre.
         */
        private String timestamp;

        public String getEngine() {
            return engine;
        }

        public String getFrontLeft() {
            return frontLeft;
        }

        public String getFrontRight() {
            return frontRight;
        }

        public String getRearLeft() {
            return rearLeft;
        }

        public String getRearRight() {
            return rearRight;
        }

        public String getTailgate() {
            return tailgate;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setEngine(String p) {
            engine = p;
        }

        public void setFrontLeft(String p) {
            frontLeft = p;
        }

        public void setFrontRight(String p) {
            frontRight = p;
        }

        public void setRearLeft(String p) {
            rearLeft = p;
        }

        public void setRearRight(String p) {
            rearRight = p;
        }

        public void setTailgate(String p) {
            tailgate = p;
        }

        public void setTimestamp(String p) {
            timestamp = p;
        }
    }

    /**
     * Mixes int readings with String flags; the ints default to 0, so a Battery whose
     * stateOfCharge was never set reports 0, exactly like one set to 0.
     */
    public class Battery implements Serializable {

        private int averageConsumption;

        private int batteryPower;

        /**
         * charging and chargingStatus are stored independently, and nothing keeps them consistent
         * with each other.
         */
        private String charging;

        private String chargingStatus;

        /**
         * distanceToEmpty and timeToFullyCharged are plain ints with no unit attached in this
         * class.
         */
        private int distanceToEmpty;

        private int stateOfCharge;

        private int timeToFullyCharged;

        private String timestamp;

        public int getAverageConsumption() {
            return averageConsumption;
        }

        public int getBatteryPower() {
            return batteryPower;
        }

        public String getCharging() {
            return charging;
        }

        public String getChargingStatus() {
            return chargingStatus;
        }

        public int getDistanceToEmpty() {
            return distanceToEmpty;
        }

        public int getStateOfCharge() {
            return stateOfCharge;
        }

        public int getTimeToFullyCharged() {
            return timeToFullyCharged;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setAverageConsumption(int p) {
            averageConsumption = p;
        }

        public void setBatteryPower(int p) {
            batteryPower = p;
        }

        public void setCharging(String p) {
            charging = p;
        }

        public void setChargingStatus(String p) {
            chargingStatus = p;
        }

        public void setDistanceToEmpty(int p) {
            distanceToEmpty = p;
        }

        public void setStateOfCharge(int p) {
            stateOfCharge = p;
        }

        public void setTimeToFullyCharged(int p) {
            timeToFullyCharged = p;
        }

        public void setTimestamp(String p) {
            timestamp = p;
        }
    }

    /**
     * Overlaps Position: both carry an address and a timestamp, and nothing synchronises them, so
     * the two may hold different values.
     */
    public class Info implements Serializable {
        private String address;

        /**
         * lat and lng are Strings, so a non-numeric value is stored without error and fails only
         * when a caller parses it; for example, Double.parseDouble("abc") throws
         * NumberFormatException.
         */
        private String lat;

        private String lng;

        /**
         * lockStatus, service and warning are raw Strings with no validation.
         */
        private String lockStatus;

        private String service;

        private String timestamp;

        private String warning;

        public String getAddress() {
            return address;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getLockStatus() {
            return lockStatus;
        }

        public String getService() {
            return service;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getWarning() {
            return warning;
        }

        public void setAddress(String p) {
            address = p;
        }

        public void setLat(String p) {
            lat = p;
        }

        public void setLng(String p) {
            lng = p;
        }

        public void setLockStatus(String p) {
            lockStatus = p;
        }

        public void setService(String p) {
            service = p;
        }

        public void setTimestamp(String p) {
            timestamp = p;
        }

        public void setWarning(String p) {
            warning = p;
        }
    }

    /**
     * All counters are ints, so no value above 2147483647 can be held; speed and the two trip
     * meters are set independently of odometer.
     */
    public class Mileage implements Serializable {

        private int odometer;

        private int speed;

        private String timestamp;

        private int tripMeter1;

        private int tripMeter2;

        public int getOdometer() {
            return odometer;
        }

        public int getSpeed() {
            return speed;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public int getTripMeter1() {
            return tripMeter1;
        }

        public int getTripMeter2() {
            return tripMeter2;
        }

        public void setOdometer(int p) {
            odometer = p;
        }

        public void setSpeed(int p) {
            speed = p;
        }

        public void setTimestamp(String p) {
            timestamp = p;
        }

        public void setTripMeter1(int p) {
            tripMeter1 = p;
        }

        public void setTripMeter2(int p) {
            tripMeter2 = p;
        }
    }

    /**
     * Temperatures are Strings here, not numbers, so arithmetic on externalTemperature or
     * internalTemperature requires parsing; optionModeLeft and optionModeRight are separate
     * per-side values.
     */
    public class Ac implements Serializable {
        private String externalTemperature;

        private String internalTemperature;

        private String mode;

        private String optionModeLeft;

        private String optionModeRight;

        private String status;

        private String timestamp;

        public String getExternalTemperature() {
            return externalTemperature;
        }

        public String getInternalTemperature() {
            return internalTemperature;
        }

        public String getMode() {
            return mode;
        }

        public String getOptionModeLeft() {
            return optionModeLeft;
        }

        public String getOptionModeRight() {
            return optionModeRight;
        }

        public String getStatus() {
            return status;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setExternalTemperature(String p) {
            externalTemperature = p;
        }

        public void setInternalTemperature(String p) {
            internalTemperature = p;
        }

        public void setMode(String p) {
            mode = p;
        }

        public void setOptionModeLeft(String p) {
            optionModeLeft = p;
        }

        public void setOptionModeRight(String p) {
            optionModeRight = p;
        }

        public void setStatus(String p) {
            status = p;
        }

        public void setTimestamp(String p) {
            timestamp = p;
        }

    }

    /**
     * Four side positions plus sunroof, each a String state; the side names match those in Doors,
     * but the two classes share no type.
     */
    public class Windows implements Serializable {
        private String frontLeft;

        private String frontRight;

        private String rearLeft;

        private String rearRight;

        private String sunroof;

        private String timestamp;

        public String getFrontLeft() {
            return frontLeft;
        }

        public String getFrontRight() {
            return frontRight;
        }

        public String getRearLeft() {
            return rearLeft;
        }

        public String getRearRight() {
            return rearRight;
        }

        public String getSunroof() {
            return sunroof;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setFrontLeft(String p) {
            frontLeft = p;
        }

        public void setFrontRight(String p) {
            frontRight = p;
        }

        public void setRearLeft(String p) {
            rearLeft = p;
        }

        public void setRearRight(String p) {
            rearRight = p;
        }

        public void setSunroof(String p) {
            sunroof = p;
        }

        public void setTimestamp(String p) {
            timestamp = p;
        }
    }

    /**
     * For each wheel, a value field and its matching Status field are set separately, so a caller
     * can find one filled and the other null.
     */
    public class Tyre implements Serializable {

        private String frontLeft;

        private String frontLeftStatus;

        private String frontRight;

        private String frontRightStatus;

        private String rearLeft;

        private String rearLeftStatus;

        private String rearRight;

        private String rearRightStatus;

        private String timestamp;

        public String getFrontLeft() {
            return frontLeft;
        }

        public String getFrontLeftStatus() {
            return frontLeftStatus;
        }

        public String getFrontRight() {
            return frontRight;
        }

        public String getFrontRightStatus() {
            return frontRightStatus;
        }

        public String getRearLeft() {
            return rearLeft;
        }

        public String getRearLeftStatus() {
            return rearLeftStatus;
        }

        public String getRearRight() {
            return rearRight;
        }

        public String getRearRightStatus() {
            return rearRightStatus;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setFrontLeft(String p) {
            frontLeft = p;
        }

        public void setFrontLeftStatus(String p) {
            frontLeftStatus = p;
        }

        public void setFrontRight(String p) {
            frontRight = p;
        }

        public void setFrontRightStatus(String p) {
            frontRightStatus = p;
        }

        public void setRearLeft(String p) {
            rearLeft = p;
        }

        public void setRearLeftStatus(String p) {
            rearLeftStatus = p;
        }

        public void setRearRight(String p) {
            rearRight = p;
        }

        public void setRearRightStatus(String p) {
            rearRightStatus = p;
        }

        public void setTimestamp(String p) {
            timestamp = p;
        }
    }

    /**
     * Holds the eight sections by reference; each is null until its setter is called, and
     * replacing one updates neither the others nor either long timestamp.
     */
    public class VehicleStat implements Serializable {

        private Ac ac;

        private Battery battery;

        /**
         * currentTimestamp and lastTime are longs set independently; nothing here compares them or
         * fixes their unit.
         */
        private long currentTimestamp;

        private Doors doors;

        private Info info;

        /**
         * Defaults to 0 when never set, so a 0 here cannot be told apart from a real value of 0.
         */
        private long lastTime;

        private Mileage mileage;

        private Position position;

        private Tyre tyre;

        private Windows windows;

        public Ac getAc() {
            return ac;
        }

        public Battery getBattery() {
            return battery;
        }

        public long getCurrentTimestamp() {
            return currentTimestamp;
        }

        public Doors getDoors() {
            return doors;
        }

        public Info getInfo() {
            return info;
        }

        public long getLastTime() {
            return lastTime;
        }

        public Mileage getMileage() {
            return mileage;
        }

        public Position getPosition() {
            return position;
        }

        public Tyre getTyre() {
            return tyre;
        }

        public Windows getWindows() {
            return windows;
        }

        /**
         * Stores the given Ac without copying, so later changes made through the caller's
         * reference show up in this VehicleStat.
         */
        public void setAc(Ac p) {
            ac = p;
        }

        public void setBattery(Battery p) {
            battery = p;
        }

        public void setCurrentTimestamp(long p) {
            currentTimestamp = p;
        }

        public void setDoors(Doors p) {
            doors = p;
        }

        public void setInfo(Info p) {
            info = p;
        }

        public void setLastTime(long p) {
            lastTime = p;
        }

        public void setMileage(Mileage p) {
            mileage = p;
        }

        public void setPosition(Position p) {
            position = p;
        }

        public void setTyre(Tyre p) {
            tyre = p;
        }

        public void setWindows(Windows p) {
            windows = p;
        }
    }

    /**
     * The payload returned by getData; when a CarInfo is serialized, Data is written through the
     * data field, and its hidden back-reference points to the same CarInfo, which Java
     * serialization writes only once.
     */
    public class Data implements Serializable {

        /**
         * A primitive boolean, so an unset activation reads false.
         */
        private boolean activation;

        /**
         * An int here, while BleKeyBean stores controlId as a String, so matching the two requires
         * a conversion.
         */
        private int controlId;

        /**
         * Held by reference; setting a new Production replaces the whole block rather than merging
         * fields.
         */
        private Production production;

        /**
         * A String, separate from VehicleStat's long timestamps and from each section's own String
         * timestamp.
         */
        private String timestamp;

        /**
         * Null until setVehicleStat is called; a Data without it still serializes, and readers
         * must check for null before descending into its sections.
         */
        private VehicleStat vehicleStat;

        private String vin;

        public boolean getActivation() {
            return activation;
        }

        public int getControlId() {
            return controlId;
        }

        public Production getProduction() {
            return production;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public VehicleStat getVehicleStat() {
            return vehicleStat;
        }

        public String getVin() {
            return vin;
        }

        public void setActivation(boolean p) {
            activation = p;
        }

        public void setControlId(int p) {
            controlId = p;
        }

        public void setProduction(Production p) {
            production = p;
        }

        public void setTimestamp(String p) {
            timestamp = p;
        }

        public void setVehicleStat(VehicleStat p) {
            vehicleStat = p;
        }

        public void setVin(String p) {
            vin = p;
        }
    }
}
