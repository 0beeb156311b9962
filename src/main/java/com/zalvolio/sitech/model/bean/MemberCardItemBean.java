package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Cards of the member page.
 */
public class MemberCardItemBean extends BaseBean {
    private List<DataBeanX> data;

    public List<DataBeanX> getData() { return data; }

    public static class DataBeanX implements Serializable {
        private String name;

        public String getName() { return name; }
    }
}
