/*
 * Groups a list of ProductMore.Shop items under one int view type, with the same shape as
 * ProductForKeyContent; both values are stored as given and read null or 0 until set.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

public class ProductMoreContent {
   private int viewType;
    private List<ProductMore.Shop> shopList;

    public List<ProductMore.Shop> getShopList() {
        return shopList;
    }

    public int getViewType() {
        return viewType;
    }

    public void setShopList(List<ProductMore.Shop> shopList) {
        this.shopList = shopList;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

}
