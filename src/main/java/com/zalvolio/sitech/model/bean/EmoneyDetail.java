/*
 * Lists purchasable e-money items as SkuList entries inside data. Every entry field is read-only
 * except selected, which the caller sets to mark a choice.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * E-money products on sale.
 */
public class EmoneyDetail extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private List<SkuList> skuList;

        public List<SkuList> getSkuList() { return skuList; }
    }

    public static class SkuList implements Serializable {
        private String skuNo;
        private String name;
        /**
         * price is kept as text, so any arithmetic needs the caller to parse it first.
         */
        private String price;
        private boolean selected;

        public String getSkuNo() { return skuNo; }
        public String getName() { return name; }
        public String getPrice() { return price; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }
}
