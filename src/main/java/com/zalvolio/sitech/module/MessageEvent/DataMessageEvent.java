/*
 * Holds a string tag together with an untyped data object. Unlike MessageEvent, it extends no base
 * event class and is not Serializable, and data stays null when the one-argument constructor is
 * used.
 */
package com.zalvolio.sitech.module.MessageEvent;

public class DataMessageEvent {
    private Object data;
    private String tag;

    public Object getData() {
        return data;
    }

    public String getTag() {
        return tag;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public DataMessageEvent(String tag) {
        this.tag = tag;
    }

    public DataMessageEvent(String tag, Object data) {
        this.tag = tag;
        this.data = data;
    }
}
