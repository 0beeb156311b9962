package com.zalvolio.sitech.model.bean;

import java.util.List;

/**
 * Fault types a charger fault can be reported as.
 */
public class FaultTypes extends BaseBean {
    private List<Data> data;

    public List<Data> getData() { return data; }

    public static class Data {
        private String code;
        private String name;

        public String getCode() { return code; }
        public String getName() { return name; }
    }
}
