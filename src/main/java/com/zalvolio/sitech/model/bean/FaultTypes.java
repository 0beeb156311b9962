/*
 * Lists the fault types a report can name, each with a code and a display name. selected is the
 * only writable field and starts false unless set.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

/**
 * Fault types a charger fault can be reported as.
 */
public class FaultTypes extends BaseBean {
    private List<Data> data;

    public List<Data> getData() { return data; }

    public static class Data {
        private String faultCode;
        private String faultName;
        private boolean selected;

        public String getFaultCode() { return faultCode; }
        public String getFaultName() { return faultName; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }
}
