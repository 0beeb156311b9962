/*
 * Holds one vehicle's record as a tree of plain value objects. At the top are identifiers, an
 * activation flag and a timestamp. A ProductionBean carries descriptive catalogue fields and two
 * image URL arrays, and a VehicleStatBean groups readings into one nested bean per area. None of
 * the classes contains logic: each getter returns the stored field and each setter overwrites it,
 * with no validation, copying or null checks. Every class implements Serializable and every nested
 * class is static, so the whole graph can go through Java serialization without capturing an
 * enclosing instance. Almost all readings are Strings, so any parsing to numbers or flags happens
 * in the code that consumes them.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * 车辆详细信息实体类
 */
public class CarBeanV1 implements Serializable {
    /**
     * No serialVersionUID is declared here or in any nested class, so Java serialization computes
     * one from each class's shape. Adding, removing or retyping a member changes that value, and
     * streams written before the change then no longer deserialize into the new class.
     */
    private String controlId;
    private String vin;
    /**
     * A primitive boolean defaults to false, so a record whose activation was never set reads the
     * same as one explicitly set to false.
     */
    private boolean activation;
    /**
     * A long timestamp that stays 0 until set; its unit is not fixed by this class. The per-area
     * beans below keep their own timestamps as Strings, and nothing here keeps the two in step.
     */
    private long timestamp;
    /**
     * Both nested beans stay null until their setters are called. A chain such as
     * getVehicleStat().getBattery().getStateOfCharge() therefore needs a null check at each level.
     */
    private ProductionBean production;
    private VehicleStatBean vehicleStat;

    public String getControlId() {
        return controlId;
    }

    public ProductionBean getProduction() {
        return production;
    }

    /**
     * Uses the JavaBeans is-prefix form for a boolean getter, which bean introspection maps to a
     * property named activation. Renaming it changes the property name seen by tools that rely on
     * that convention.
     */
    public boolean isActivation() {
        return activation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public VehicleStatBean getVehicleStat() {
        return vehicleStat;
    }

    public String getVin() {
        return vin;
    }

    public void setActivation(boolean activation) {
        this.activation = activation;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setProduction(ProductionBean production) {
        this.production = production;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVehicleStat(VehicleStatBean vehicleStat) {
        this.vehicleStat = vehicleStat;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Static nested class holding descriptive data for the vehicle, mostly codes and display names
     * kept as Strings. Only productionId and year are numeric, and nothing checks that a code and
     * its matching name, such as colorExternal and colorExternalName, agree.
     */
    public static class ProductionBean implements Serializable {
        private String serial;
        private String serialCode;
        private String brand;
        private String brandCode;
        private String productionName;
        /**
         * Defaults to 0 when never set, so 0 cannot be told apart from an id that was really 0.
         */
        private int productionId;
        private String carType;
        private String level;
        private String structure;
        private String model;
        private String modelCode;
        /**
         * Also an int that defaults to 0. A bean built without calling setYear reports year 0, not
         * null.
         */
        private int year;
        private String configurationCode;
        private String skuCode;
        private String colorExternal;
        private String colorExternalName;
        private String colorInternal;
        private String colorInternalName;
        private String specification;
        private String description;
        /**
         * Both URL arrays may be null, and an empty array is kept as given. Because the references
         * are stored and returned as they are, two beans given the same array share its contents.
         */
        private String [] imgAppUrls;
        private String [] imgUrls;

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

        /**
         * Returns the stored array itself rather than a copy. A caller doing getImgAppUrls()[0] =
         * x changes what this bean, and any other holder of that array, sees next.
         */
        public String [] getImgAppUrls() {
            return imgAppUrls;
        }

        public String [] getImgUrls() {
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

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setBrandCode(String brandCode) {
            this.brandCode = brandCode;
        }

        public void setCarType(String carType) {
            this.carType = carType;
        }

        public void setColorExternal(String colorExternal) {
            this.colorExternal = colorExternal;
        }

        public void setColorExternalName(String colorExternalName) {
            this.colorExternalName = colorExternalName;
        }

        public void setColorInternal(String colorInternal) {
            this.colorInternal = colorInternal;
        }

        public void setColorInternalName(String colorInternalName) {
            this.colorInternalName = colorInternalName;
        }

        public void setConfigurationCode(String configurationCode) {
            this.configurationCode = configurationCode;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Keeps the caller's array reference. Later writes the caller makes to that array show up
         * here, and serialization writes whatever the elements hold at that moment.
         */
        public void setImgAppUrls(String [] imgAppUrls) {
            this.imgAppUrls = imgAppUrls;
        }

        public void setImgUrls(String [] imgUrls) {
            this.imgUrls = imgUrls;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setModelCode(String modelCode) {
            this.modelCode = modelCode;
        }

        public void setProductionId(int productionId) {
            this.productionId = productionId;
        }

        public void setProductionName(String productionName) {
            this.productionName = productionName;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public void setSerialCode(String serialCode) {
            this.serialCode = serialCode;
        }

        public void setSkuCode(String skuCode) {
            this.skuCode = skuCode;
        }

        public void setSpecification(String specification) {
            this.specification = specification;
        }

        public void setStructure(String structure) {
            this.structure = structure;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    /**
     * Static container for the vehicle's readings, with one independent sub-bean per area. Each
     * sub-bean is null until set, and replacing one leaves the others untouched.
     */
    public static class VehicleStatBean implements Serializable {
        /**
         * Declared ahead of the other sub-beans and given one-line accessors. Java does not care
         * where fields sit relative to nested classes, so this layout has no effect on behaviour.
         */
        private BatteryGBBean batteryGB;

        public BatteryGBBean getBatteryGB() { return batteryGB; }
        public void setBatteryGB(BatteryGBBean batteryGB) { this.batteryGB = batteryGB; }

        /**
         * Voltage and current of the traction battery.
         */
        public static class BatteryGBBean implements Serializable {
            /**
             * BatteryGBBean declares getters but no setters for these two Strings. Both stay null
             * unless written without a setter, for example through reflective field access.
             */
            private String totalVoltage;
            private String totalCurrent;

            public String getTotalVoltage() { return totalVoltage; }
            public String getTotalCurrent() { return totalCurrent; }
        }

        /**
         * The remaining sub-beans follow the nested BatteryGBBean class in the source. Field order
         * matters neither to access nor to Java serialization, which matches fields by name.
         */
        private BatteryBean battery;
        private InfoBean info;
        private DoorsBean doors;
        private WindowsBean windows;
        private TyreBean tyre;
        private MileageBean mileage;
        private AcBean ac;
        /**
         * Unlike its siblings, position is public and has no getter or setter in this class.
         * Callers read and assign the field directly, so it can be replaced at any time without
         * going through an accessor.
         */
        public PositionBean position;

        public AcBean getAc() {
            return ac;
        }

        public BatteryBean getBattery() {
            return battery;
        }

        public DoorsBean getDoors() {
            return doors;
        }

        public InfoBean getInfo() {
            return info;
        }

        public MileageBean getMileage() {
            return mileage;
        }

        public TyreBean getTyre() {
            return tyre;
        }

        public WindowsBean getWindows() {
            return windows;
        }

        public void setAc(AcBean ac) {
            this.ac = ac;
        }

        public void setBattery(BatteryBean battery) {
            this.battery = battery;
        }

        public void setDoors(DoorsBean doors) {
            this.doors = doors;
        }

        public void setInfo(InfoBean info) {
            this.info = info;
        }

        public void setMileage(MileageBean mileage) {
            this.mileage = mileage;
        }

        public void setTyre(TyreBean tyre) {
            this.tyre = tyre;
        }

        public void setWindows(WindowsBean windows) {
            this.windows = windows;
        }
        /**
         * Static nested class with, for each of four wheel positions, one reading and one separate
         * status String. Its getters and setters come in pairs per position.
         */
        public static class TyreBean implements Serializable {
            // Time of the reading; a newer one replaces the cached part of the car status.
            private String timestamp;

            /**
             * Each per-area bean declares a getter for its timestamp but no setter, so within
             * plain Java code the value stays null unless filled by reflective field access. It is
             * a String, unlike the outer record's long.
             */
            public String getTimestamp() { return timestamp; }

            /**
             * A position's value and its status are independent fields. Setting frontLeft leaves
             * frontLeftStatus unchanged, so a caller updating one reading must update both if they
             * are meant to match.
             */
            private String frontLeft;
            private String frontRight;
            private String rearLeft;
            private String rearRight;
            private String frontLeftStatus;
            private String frontRightStatus;
            private String rearLeftStatus;
            private String rearRightStatus;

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

            public void setFrontLeft(String frontLeft) {
                this.frontLeft = frontLeft;
            }

            public void setFrontLeftStatus(String frontLeftStatus) {
                this.frontLeftStatus = frontLeftStatus;
            }

            public void setFrontRight(String frontRight) {
                this.frontRight = frontRight;
            }

            public void setFrontRightStatus(String frontRightStatus) {
                this.frontRightStatus = frontRightStatus;
            }

            public void setRearLeft(String rearLeft) {
                this.rearLeft = rearLeft;
            }

            public void setRearLeftStatus(String rearLeftStatus) {
                this.rearLeftStatus = rearLeftStatus;
            }

            public void setRearRight(String rearRight) {
                this.rearRight = rearRight;
            }

            public void setRearRightStatus(String rearRightStatus) {
                this.rearRightStatus = rearRightStatus;
            }
        }

        /**
         * Static nested class holding one String per opening: four doors, the tailgate and the
         * engine. Each is read and set on its own.
         */
        public static class DoorsBean implements Serializable {
            // Time of the reading; a newer one replaces the cached part of the car status.
            private String timestamp;

            public String getTimestamp() { return timestamp; }

            private String frontLeft;
            private String frontRight;
            private String rearLeft;
            private String rearRight;
            /**
             * This tailgate value is separate from InfoBean.tailgateSts, and nothing in these
             * classes copies one into the other, so the two can disagree.
             */
            private String tailgate;
            private String engine;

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

            public void setEngine(String engine) {
                this.engine = engine;
            }

            public void setFrontLeft(String frontLeft) {
                this.frontLeft = frontLeft;
            }

            public void setFrontRight(String frontRight) {
                this.frontRight = frontRight;
            }

            public void setRearLeft(String rearLeft) {
                this.rearLeft = rearLeft;
            }

            public void setRearRight(String rearRight) {
                this.rearRight = rearRight;
            }

            public void setTailgate(String tailgate) {
                this.tailgate = tailgate;
            }
        }

        /**
         * Static nested class with one String per window position plus the sunroof. Like the door
         * bean, it has no derived or combined state.
         */
        public static class WindowsBean implements Serializable {
            // Time of the reading; a newer one replaces the cached part of the car status.
            private String timestamp;

            public String getTimestamp() { return timestamp; }

            private String frontLeft;
            private String frontRight;
            private String rearLeft;
            private String rearRight;
            private String sunroof;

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

            public void setFrontLeft(String frontLeft) {
                this.frontLeft = frontLeft;
            }

            public void setFrontRight(String frontRight) {
                this.frontRight = frontRight;
            }

            public void setRearLeft(String rearLeft) {
                this.rearLeft = rearLeft;
            }

            public void setRearRight(String rearRight) {
                this.rearRight = rearRight;
            }

            public void setSunroof(String sunroof) {
                this.sunroof = sunroof;
            }
        }

        /**
         * Static nested class whose readings are all Strings: status, mode, a left and right
         * option mode, and two temperatures.
         */
        public static class AcBean implements Serializable {
            // Time of the reading; a newer one replaces the cached part of the car status.
            private String timestamp;

            public String getTimestamp() { return timestamp; }

            private String status;
            private String mode;
            private String optionModeLeft;
            private String optionModeRight;
            /**
             * The temperatures are Strings with no fixed unit or format here. Any arithmetic or
             * comparison first needs a parse, and that parse has to handle null when the value was
             * never set.
             */
            private String internalTemperature;
            private String externalTemperature;

            public String getExternalTemperature() {
                return externalTemperature;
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

            public String getInternalTemperature() {
                return internalTemperature;
            }

            public void setExternalTemperature(String externalTemperature) {
                this.externalTemperature = externalTemperature;
            }

            public void setInternalTemperature(String internalTemperature) {
                this.internalTemperature = internalTemperature;
            }

            public void setMode(String mode) {
                this.mode = mode;
            }

            public void setOptionModeLeft(String optionModeLeft) {
                this.optionModeLeft = optionModeLeft;
            }

            public void setOptionModeRight(String optionModeRight) {
                this.optionModeRight = optionModeRight;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }

        /**
         * Static nested class for distance and speed readings, each stored as a String.
         */
        public static class MileageBean implements Serializable {
            // Time of the reading; a newer one replaces the cached part of the car status.
            private String timestamp;

            public String getTimestamp() { return timestamp; }

            private String speed;
            /**
             * Because these are Strings, comparing them directly orders them by text, not by
             * number. For example "900".compareTo("1000") is positive, so readings must be parsed
             * before they are compared or summed.
             */
            private String odometer;
            private String tripMeter1;
            private String tripMeter2;

            public String getOdometer() {
                return odometer;
            }

            public String getSpeed() {
                return speed;
            }

            public String getTripMeter1() {
                return tripMeter1;
            }

            public String getTripMeter2() {
                return tripMeter2;
            }

            public void setOdometer(String odometer) {
                this.odometer = odometer;
            }

            public void setSpeed(String speed) {
                this.speed = speed;
            }

            public void setTripMeter1(String tripMeter1) {
                this.tripMeter1 = tripMeter1;
            }

            public void setTripMeter2(String tripMeter2) {
                this.tripMeter2 = tripMeter2;
            }
        }

        /**
         * Static nested class for mixed status values. Some are exposed through getters only and
         * others through full getter and setter pairs.
         */
        public static class InfoBean implements Serializable {
            // Time of the reading; a newer one replaces the cached part of the car status.
            private String timestamp;
            /**
             * Like the timestamp, tailgateSts and bulbSts have getters but no setters in this
             * class, so they stay null unless written without one.
             */
            private String tailgateSts;
            private String bulbSts;

            public String getTimestamp() { return timestamp; }
            public String getTailgateSts() { return tailgateSts; }
            public String getBulbSts() { return bulbSts; }

            private String address;
            /**
             * carLocked and lockStatus are independent Strings. Setting one does not update the
             * other, so code that writes both owns their consistency.
             */
            private String carLocked;
            private String lockStatus;
            private String service;
            private String warning;

            public String getCarLocked() {
                return carLocked;
            }

            public String getLockStatus() {
                return lockStatus;
            }

            public String getService() {
                return service;
            }

            public String getWarning() {
                return warning;
            }

            public void setCarLocked(String carLocked) {
                this.carLocked = carLocked;
            }

            public void setLockStatus(String lockStatus) {
                this.lockStatus = lockStatus;
            }

            public void setService(String service) {
                this.service = service;
            }

            public void setWarning(String warning) {
                this.warning = warning;
            }
        }

        /**
         * Static nested class for battery and charging readings, all stored as Strings.
         */
        public static class BatteryBean implements Serializable {
            // Time of the reading; a newer one replaces the cached part of the car status.
            private String timestamp;
            /**
             * timeToFullyCharged has only a getter, so like the timestamp it stays null unless
             * written without a setter.
             */
            private String timeToFullyCharged;

            public String getTimestamp() { return timestamp; }
            public String getTimeToFullyCharged() { return timeToFullyCharged; }

            private String averageConsumption;
            private String batteryPower;
            private String charging;
            private String distanceToEmpty;
            /**
             * stateOfCharge, distanceToEmpty and the other values below carry no unit or range
             * check. A value such as "150" is stored as given, and any range rule belongs to the
             * caller.
             */
            private String stateOfCharge;

            public String getAverageConsumption() {
                return averageConsumption;
            }

            public String getBatteryPower() {
                return batteryPower;
            }

            public String getCharging() {
                return charging;
            }

            public String getDistanceToEmpty() {
                return distanceToEmpty;
            }

            public String getStateOfCharge() {
                return stateOfCharge;
            }

            public void setAverageConsumption(String averageConsumption) {
                this.averageConsumption = averageConsumption;
            }

            public void setBatteryPower(String batteryPower) {
                this.batteryPower = batteryPower;
            }

            public void setCharging(String charging) {
                this.charging = charging;
            }

            public void setDistanceToEmpty(String distanceToEmpty) {
                this.distanceToEmpty = distanceToEmpty;
            }

            public void setStateOfCharge(String stateOfCharge) {
                this.stateOfCharge = stateOfCharge;
            }
        }

        /**
         * Static nested class whose three fields are public and also have getters and setters.
         * Direct field writes and setter calls change the same storage, so either path can be
         * used, but neither validates its input.
         */
        public static class PositionBean implements Serializable {
            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            /**
             * Declared after its accessors; Java resolves fields independently of where they
             * appear in the class body.
             */
            public String address;

            public String getGlat() {
                return glat;
            }

            public void setGlat(String glat) {
                this.glat = glat;
            }

            public String getGlng() {
                return glng;
            }

            public void setGlng(String glng) {
                this.glng = glng;
            }

            /**
             * glat and glng are kept exactly as given, with no parsing, format check or range
             * check, and both are null until assigned.
             */
            public String glat;
            public String glng;
        }
    }

}
