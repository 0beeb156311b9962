/*
 * Carries one page of a category's products under data.shopList. Each Shop pairs product numbers,
 * names, an image and a price with two display fields the app can set.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of products of a category.
 */
public class ProductMore extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private List<Shop> shopList;

        public List<Shop> getShopList() { return shopList; }
    }

    public static class Shop implements Serializable {
        private String spuNo;
        private String skuNo;
        private String spuName;
        private String spuExName;
        private String img;
        private double price;
        /**
         * viewType and bgColorResId are the only Shop fields with setters. Both default to 0 until
         * a caller sets them, so every other field is read-only to callers.
         */
        private int viewType;
        private int bgColorResId;

        public String getSpuNo() { return spuNo; }
        public String getSkuNo() { return skuNo; }
        public String getSpuName() { return spuName; }
        public String getSpuExName() { return spuExName; }
        public String getImg() { return img; }
        public double getPrice() { return price; }
        public int getViewType() { return viewType; }
        public void setViewType(int viewType) { this.viewType = viewType; }
        public int getBgColorResId() { return bgColorResId; }
        public void setBgColorResId(int bgColorResId) { this.bgColorResId = bgColorResId; }
    }
}
