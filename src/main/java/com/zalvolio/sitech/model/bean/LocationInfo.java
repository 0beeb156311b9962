package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * A place sent by the web page: coordinates as text plus its name.
 */
public class LocationInfo implements Serializable {
    private String lat;
    private String lng;
    private String location;

    public String getLat() { return lat; }
    public String getLng() { return lng; }
    public String getLocation() { return location; }
}
