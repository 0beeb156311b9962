/*
 * Groups a list of ProductForKey.Shop items under one int view type; both values are stored as
 * given, and the list stays null until set.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

public class ProductForKeyContent {
    private int viewType;
    private List<ProductForKey.Shop> shopList;

    public List<ProductForKey.Shop> getShopList() {
        return shopList;
    }

    public int getViewType() {
        return viewType;
    }

    public void setShopList(List<ProductForKey.Shop> shopList) {
        this.shopList = shopList;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
