/*
 * Wraps one cart row (a SKU, a gift, a group header or a separator) with its row type and group
 * number so the cart layout can handle it as a CartItemEntry. The row type lives in the public
 * viewType field, which getItemType and setItemType read and write.
 */
package com.zalvolio.sitech.model.bean.mall.shoppingcart;

import com.zalvolio.sitech.module.mall.shoppingcart.cartlayout.bean.CartItemEntry;

import java.io.Serializable;

public class SkuWrapper implements Serializable, CartItemEntry {

    /**
     * Row type as set by CartDataBean (1, 2, 3, 4, 5 or 8); being public, it can also change
     * without setItemType.
     */
    public int viewType;
    //分组标识：组合活动分组序号，失效商品为 -1
    private int groupType = 0;
    private HotInCartBean.HotData.SpuBean spuBean;
    private CartDataBean.ItemsBean.SkusBean sku;
    private CartDataBean.ItemsBean items;

    private CartDataBean cartDataBean;


    public CartDataBean getCartDataBean() {
        return cartDataBean;
    }

    public int getGroupType() {
        return groupType;
    }

    @Override
    public long getItemId() {
        // Reads the wrapped SKU, so header and separator rows, which CartDataBean builds without a
        // SKU, cannot answer this.
        return sku.getItemId();
    }

    /**
     * Has no effect; the id comes from the SKU.
     */
    @Override
    public void setItemId(long itemId) {
    }

    @Override
    public int getItemType() {
        return viewType;
    }

    public CartDataBean.ItemsBean getItems() {
        return items;
    }

    public CartDataBean.ItemsBean.SkusBean getSku() {
        return sku;
    }

    public HotInCartBean.HotData.SpuBean getSpuBean() {
        return spuBean;
    }

    /**
     * Check state is not stored: this returns false and setChecked ignores its argument.
     */
    @Override
    public boolean isChecked() {
        return false;
    }

    public void setCartDataBean(CartDataBean cartDataBean) {
        this.cartDataBean = cartDataBean;
    }

    @Override
    public void setChecked(boolean check) {

    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    @Override
    public void setItemType(int itemType) {
        this.viewType = itemType;
    }

    public void setItems(CartDataBean.ItemsBean items) {
        this.items = items;
    }

    public void setSku(CartDataBean.ItemsBean.SkusBean sku) {
        this.sku = sku;
    }

    public void setSpuBean(HotInCartBean.HotData.SpuBean spuBean) {
        this.spuBean = spuBean;
    }
}
