package com.zalvolio.sitech.module.mall.shoppingcart.cartlayout.bean;

/**
 * One row of the shopping cart list: its id, its row type and whether it is checked.
 */
public interface CartItemEntry {
    long getItemId();

    void setItemId(long itemId);

    int getItemType();

    void setItemType(int itemType);

    boolean isChecked();

    void setChecked(boolean checked);
}
