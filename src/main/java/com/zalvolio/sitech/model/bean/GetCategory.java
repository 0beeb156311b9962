/*
 * Lists mall categories inside data, each Info carrying an id, name, cover image, type and its
 * Shop products. Each Shop has ids, names, an image and a price. Only an Info's cover image and
 * type can be changed after the object is filled.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Product categories of the mall and their shops.
 */
public class GetCategory extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private List<Info> list;

        public List<Info> getList() { return list; }
    }

    /**
     * Info is an inner class, not static, so every instance keeps a hidden reference to an
     * enclosing GetCategory and needs one to be created with new.
     */
    public class Info implements Serializable {
        private int id;
        private String name;
        private String mcoverImg;
        private int type;
        private List<Shop> shopList;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getMcoverImg() { return mcoverImg; }
        public void setMcoverImg(String mcoverImg) { this.mcoverImg = mcoverImg; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public List<Shop> getShopList() { return shopList; }
    }

    public static class Shop implements Serializable {
        private String spuNo;
        private String skuNo;
        private String spuName;
        private String spuExName;
        private String img;
        /**
         * price is a double, so decimal amounts may carry binary rounding error.
         */
        private double price;

        public String getSpuNo() { return spuNo; }
        public String getSkuNo() { return skuNo; }
        public String getSpuName() { return spuName; }
        public String getSpuExName() { return spuExName; }
        public String getImg() { return img; }
        public double getPrice() { return price; }
    }
}
