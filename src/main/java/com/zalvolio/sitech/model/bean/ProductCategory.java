/*
 * Carries one level of product categories under data.list. Each Info has an id, a name and a cover
 * image, plus a selected flag that is the only field with a setter, so the app can mark entries
 * after the list arrives.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Product categories of one level.
 */
public class ProductCategory extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private List<Info> list;

        public List<Info> getList() { return list; }
    }

    public static class Info implements Serializable {
        private int id;
        private String name;
        private String mcoverImg;
        /**
         * This defaults to false. setSelected changes only this entry, so a caller keeping a
         * single choice must clear the others itself.
         */
        private boolean selected;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getMcoverImg() { return mcoverImg; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }
}
