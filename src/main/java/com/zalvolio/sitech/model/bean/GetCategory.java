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

    public static class Info implements Serializable {
        private int id;
        private String name;
        private List<Shop> shopList;

        public int getId() { return id; }
        public String getName() { return name; }
        public List<Shop> getShopList() { return shopList; }
    }

    public static class Shop implements Serializable {
        private String name;

        public String getName() { return name; }
    }
}
