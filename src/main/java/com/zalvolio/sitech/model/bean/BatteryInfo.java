/*
 * Models a response with a code, a message and a Data payload for one vehicle, identified by vin
 * and controlId. Data holds single values (sohBatteryHealthStatus, averageBatteryTem,
 * consumptionY), a weekdays list and three history lists whose entries are SocHistoryDTO,
 * ConsumptionP100 and ConsumptionSum10 objects. Each of the two consumption entry types pairs one
 * double reading with an odometer int. Nothing here computes or validates a value: setters store
 * the reference they receive and getters return that same reference, so a caller can change a
 * returned list in place.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

public class BatteryInfo {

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
     * A non-static inner class, so an instance can only be created through an existing
     * BatteryInfo, as in info.new ConsumptionP100(), and it keeps a hidden reference to that
     * BatteryInfo.
     */
    public class ConsumptionP100 {
        private double consumptionP100;

        private int odometer;

        public double getConsumptionP100() {
            return consumptionP100;
        }

        public int getOdometer() {
            return odometer;
        }

        public void setConsumptionP100(double p) {
            consumptionP100 = p;
        }

        public void setOdometer(int p) {
            odometer = p;
        }
    }

    /**
     * Same shape as ConsumptionP100 except that the double is named consumptionSum; until set, the
     * double reads 0.0 and odometer reads 0.
     */
    public class ConsumptionSum10 {
        private double consumptionSum;

        private int odometer;

        public double getConsumptionSum() {
            return consumptionSum;
        }

        public int getOdometer() {
            return odometer;
        }

        public void setConsumptionSum(double p) {
            consumptionSum = p;
        }

        public void setOdometer(int p) {
            odometer = p;
        }
    }

    public class Data {

        private int controlId;

        private String vin;

        private List<SocHistoryDTO> socHistoryDTO;

        private int sohBatteryHealthStatus;

        /**
         * Held as a String while the nearby readings are ints, so any numeric use requires the
         * caller to parse it.
         */
        private String averageBatteryTem;

        private int consumptionY;

        /**
         * Stored apart from the history lists; nothing here ties its length or order to theirs.
         */
        private List<String> weekdays;

        private List<ConsumptionP100> consumptionP100HistoryDTO;

        private List<ConsumptionSum10> consumptionSum10HistoryDTO;

        public String getAverageBatteryTem() {
            return averageBatteryTem;
        }

        public List<ConsumptionP100> getConsumptionP100HistoryDTO() {
            return consumptionP100HistoryDTO;
        }

        public List<ConsumptionSum10> getConsumptionSum10HistoryDTO() {
            return consumptionSum10HistoryDTO;
        }

        public int getConsumptionY() {
            return consumptionY;
        }

        public int getControlId() {
            return controlId;
        }

        public List<SocHistoryDTO> getSocHistoryDTO() {
            return socHistoryDTO;
        }

        public int getSohBatteryHealthStatus() {
            return sohBatteryHealthStatus;
        }

        public String getVin() {
            return vin;
        }

        public List<String> getWeekdays() {
            return weekdays;
        }

        public void setAverageBatteryTem(String p) {
            averageBatteryTem = p;
        }

        public void setConsumptionP100HistoryDTO(List<ConsumptionP100> p) {
            consumptionP100HistoryDTO = p;
        }

        public void setConsumptionSum10HistoryDTO(List<ConsumptionSum10> p) {
            consumptionSum10HistoryDTO = p;
        }

        public void setConsumptionY(int p) {
            consumptionY = p;
        }

        public void setControlId(int p) {
            controlId = p;
        }

        public void setSocHistoryDTO(List<SocHistoryDTO> p) {
            socHistoryDTO = p;
        }

        public void setSohBatteryHealthStatus(int p) {
            sohBatteryHealthStatus = p;
        }

        public void setVin(String p) {
            vin = p;
        }

        public void setWeekdays(List<String> p) {
            weekdays = p;
        }

    }

    public class SocHistoryDTO {
        private String charging;
        private int index;
        private int soc;
        /**
         * A long with no unit or epoch fixed by this class; index is a separate int, so a reader
         * that sorts entries must choose which of the two to order by.
         */
        private long timestamp;

        public String getCharging() {
            return charging;
        }

        public int getIndex() {
            return index;
        }

        public int getSoc() {
            return soc;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setCharging(String p) {
            charging = p;
        }

        public void setIndex(int p) {
            index = p;
        }

        public void setSoc(int p) {
            soc = p;
        }

        public void setTimestamp(long p) {
            timestamp = p;
        }

    }
}
