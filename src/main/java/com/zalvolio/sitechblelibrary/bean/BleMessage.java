/*
 * Plain holder for a BLE result text and a numeric code, readable through toString.
 */
package com.zalvolio.sitechblelibrary.bean;

public class BleMessage {
    public String message;
    /**
     * Defaults to 0 when never assigned.
     */
    public int code;

    /**
     * Example: message "ok", code 0 gives "Msg=ok---code=0".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Msg=").append(message);
        sb.append("---");
        sb.append("code=").append(code);
        return sb.toString();
    }
}
