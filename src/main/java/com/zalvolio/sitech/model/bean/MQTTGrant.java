package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * MQTT notice that a car grant changed.
 */
public class MQTTGrant implements Serializable {
    private String vin;

    public String getVin() { return vin; }
}
