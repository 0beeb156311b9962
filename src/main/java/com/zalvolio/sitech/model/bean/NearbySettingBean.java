/*
 * Holds the user's nearby visibility setting as one String inside data, with no setter.
 */
package com.zalvolio.sitech.model.bean;

/**
 * The user's nearby visibility settings.
 */
public class NearbySettingBean extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private String lat_fl_invisible_app;

        public String getLat_fl_invisible_app() { return lat_fl_invisible_app; }
    }
}
