package com.zalvolio.sitech.model.bean;

/**
 * A charger fault report as sent to the server.
 */
public class FaultUp {
    private String station;
    private String type;
    private String remarks;
    private String source;

    public void setStation(String station) { this.station = station; }
    public void setType(String type) { this.type = type; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public void setSource(String source) { this.source = source; }
}
