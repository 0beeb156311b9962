/*
 * Lists pickable items as Data entries, each of which carries only a read-only name.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Industries or education levels to pick from.
 */
public class JobEdu extends BaseBean {
    private List<Data> data;

    public List<Data> getData() { return data; }

    public static class Data implements Serializable {
        private String name;

        public String getName() { return name; }
    }
}
