/*
 * Lists member page cards: each DataBeanX has an id and its own list of DataBean items, each item
 * an icon and a name. Both levels are read-only.
 */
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
        private String id;
        /**
         * This field has the same name as the outer data field but holds a different list type,
         * one level down.
         */
        private List<DataBean> data;

        public String getId() { return id; }
        public List<DataBean> getData() { return data; }

        public static class DataBean implements Serializable {
            private String item_icon;
            private String item_name;

            public String getItem_icon() { return item_icon; }
            public String getItem_name() { return item_name; }
        }
    }
}
