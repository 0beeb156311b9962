/*
 * Describes one dealer's service station: name, city, address, phone, coordinates and a distance
 * string. Every field is a string and is read-only through getters.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * A dealer's service station.
 */
public class ServiceStationBean implements Serializable {
    private String dealerName;
    private String cityName;
    private String linkAddr;
    private String linkPhone;
    /**
     * Latitude and longitude arrive as strings, so map code must parse them and handle a null or
     * malformed value.
     */
    private String latitude;
    private String longitude;
    private String distanceStr;

    public String getDealerName() { return dealerName; }
    public String getCityName() { return cityName; }
    public String getLinkAddr() { return linkAddr; }
    public String getLinkPhone() { return linkPhone; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public String getDistanceStr() { return distanceStr; }
}
