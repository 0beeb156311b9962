/*
 * Adds a filename to MessageEvent; tag and data are stored by the parent constructors. The
 * filename is set only by the three-argument constructor or by setFilename, and stays null
 * otherwise.
 */
package com.zalvolio.sitech.module.MessageEvent;

import java.io.Serializable;

public class CacheMessageEvent extends MessageEvent implements Serializable {
    private String filename;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public CacheMessageEvent(String tag) {
        super(tag);
    }

    public CacheMessageEvent(String tag, Object data) {
        super(tag, data);
    }

    public CacheMessageEvent(String tag, Object data, String name) {
        super(tag, data);
        this.filename = name;
    }
}
