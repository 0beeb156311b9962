/*
 * Lists nearby charging stations in short form. Each Info holds two single-letter string fields,
 * latitude and longitude strings, and a selected flag the app can change.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Charging stations near a place, in short form.
 */
public class Simple extends BaseBean {
    private List<Info> data;

    public List<Info> getData() { return data; }

    public static class Info implements Serializable {
        private String c;
        private String s;
        private String lat;
        private String lng;
        /**
         * This is the only Info field with a setter and defaults to false. Changing it on one
         * entry leaves the others as they are.
         */
        private boolean selected;

        public String getC() { return c; }
        public String getS() { return s; }
        public String getLat() { return lat; }
        public String getLng() { return lng; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }
}
