package com.zalvolio.sitech.model.bean;

/**
 * Payload of an MQTT car grant notice.
 */
public class PayLoadGrant {
    private String controlId;
    private String type;
    private boolean activation;

    public String getControlId() { return controlId; }
    public String getType() { return type; }
    public boolean isActivation() { return activation; }
}
