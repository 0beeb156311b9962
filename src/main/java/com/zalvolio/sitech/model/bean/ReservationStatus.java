/*
 * Describes the current charger reservation under data: a station code, charger type, serial
 * number and remaining time, all kept as strings.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * The user's current charger reservation.
 */
public class ReservationStatus extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private String stationCode;
        private String chargerType;
        private String serialNumber;
        /**
         * The remaining time is a string, so a countdown must parse it first. Its unit is not
         * stated here.
         */
        private String remainTime;

        public String getStationCode() { return stationCode; }
        public String getChargerType() { return chargerType; }
        public String getSerialNumber() { return serialNumber; }
        public String getRemainTime() { return remainTime; }
    }
}
