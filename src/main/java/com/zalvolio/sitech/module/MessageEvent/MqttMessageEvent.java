/*
 * Wraps an untyped MQTT message together with an int tag; the constructor assigns both through the
 * setters. The message is typed as Object, so receivers must cast it themselves.
 */
package com.zalvolio.sitech.module.MessageEvent;

/**
 * description:MQTT 消息
 */
public class MqttMessageEvent {
    private Object mqttMessage;
    private int tag;

    public Object getMqttMessage() {
        return mqttMessage;
    }

    public int getTag() {
        return tag;
    }

    public void setMqttMessage(Object mqttMessage) {
        this.mqttMessage = mqttMessage;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public MqttMessageEvent(int tag, Object mqttMessage) {
        this.setTag(tag);
        this.setMqttMessage(mqttMessage);
    }

}
