/*
 * Base event that adds a string tag and untyped data to BaseEvent from the event library.
 * CacheMessageEvent and FaceMessageEvent build on it through its two constructors, and data stays
 * null when the one-argument form is used.
 */
package com.zalvolio.sitech.module.MessageEvent;

import com.zalvolio.eventlibrary.BaseEvent;

import java.io.Serializable;

public class MessageEvent extends BaseEvent implements Serializable {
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

    public MessageEvent(String tag) {
        this.tag = tag;
    }

    public MessageEvent(String tag, Object data) {
        this.tag = tag;
        this.data = data;
    }
}
