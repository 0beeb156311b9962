/*
 * Describes filter groups as a list of named Data groups, each holding Content options. The
 * selected value on each option is the only field that can change after the object is filled.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Filter groups of the charging station search.
 */
public class Condition extends BaseBean {
    private List<Data> data;

    public List<Data> getData() { return data; }

    public static class Data implements Serializable {
        private String name;
        private List<Content> list;

        public String getName() { return name; }
        public List<Content> getList() { return list; }
    }

    public static class Content implements Serializable {
        private String code;
        private String name;
        private String val;
        /**
         * selected is an int rather than a boolean, and this class does not fix which number means
         * picked.
         */
        private int selected;

        public String getCode() { return code; }
        public String getName() { return name; }
        public String getVal() { return val; }
        public int getSelected() { return selected; }
        public void setSelected(int selected) { this.selected = selected; }
    }
}
