package com.zalvolio.sitech.model.bean;

/**
 * Payload of an MQTT account notice.
 */
public class PayLoad {
    private String desc;

    public String getDesc() { return desc; }
}
