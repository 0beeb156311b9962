/*
 * Carries whether the user hides their trips. Setters on both the bean and its Data let the app
 * update the flag locally.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * Whether the user hides their trips.
 */
public class TripStatus extends BaseBean {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public class Data implements Serializable {
        /**
         * This defaults to false when not set.
         */
        private boolean hiddenTrip;

        public boolean isHiddenTrip() { return hiddenTrip; }
        public void setHiddenTrip(boolean hiddenTrip) { this.hiddenTrip = hiddenTrip; }
    }
}
