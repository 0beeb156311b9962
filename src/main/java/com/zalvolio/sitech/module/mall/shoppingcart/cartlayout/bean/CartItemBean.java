/*
 * Stores the three CartItemEntry values in plain fields with no checks. Being Serializable lets a
 * row go into a Bundle or intent extra.
 */
package com.zalvolio.sitech.module.mall.shoppingcart.cartlayout.bean;

import java.io.Serializable;

/**
 * A cart row that keeps its own id, type and checked state.
 */
public class CartItemBean implements CartItemEntry, Serializable {
    private long itemId;
    /**
     * Stays 0 until set.
     */
    private int itemType;
    private boolean checked;

    public long getItemId() { return itemId; }
    public void setItemId(long itemId) { this.itemId = itemId; }
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
