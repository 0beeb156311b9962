/*
 * Carries the positions of one trip under data.positionList, each position a latitude and
 * longitude kept as strings.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The positions of one trip.
 */
public class TripInfo extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private List<Position> positionList;

        /**
         * Returns a List, so positions keep the order in which they were received.
         */
        public List<Position> getPositionList() { return positionList; }
    }

    public static class Position implements Serializable {
        private String latitude;
        private String longitude;

        public String getLatitude() { return latitude; }
        public String getLongitude() { return longitude; }
    }
}
