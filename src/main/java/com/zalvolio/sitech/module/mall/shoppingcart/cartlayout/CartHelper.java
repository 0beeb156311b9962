package com.zalvolio.sitech.module.mall.shoppingcart.cartlayout;

import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;
import com.zalvolio.sitech.module.mall.shoppingcart.cartlayout.bean.CartItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the group of a cart row: the nearest group row (type 1) at or above it, and the goods
 * rows (type 2) that follow that group row up to the next one.
 */
public class CartHelper {

    /** Position of the group row the row at index belongs to, or -1 when there is none. */
    public static int getGroupPosition(List<SkuWrapper> beans, int index) {
        for (int i = index; i >= 0; i--) {
            if (beans.get(i).getItemType() == 1) {
                return i;
            }
        }
        return -1;
    }

    /** The item of that group row, or null. */
    public static CartItemBean getGroupItem(List<SkuWrapper> beans, int index) {
        int position = getGroupPosition(beans, index);
        return position < 0 ? null : beans.get(position).getItems();
    }

    /** The items of the goods rows of that group. */
    public static List<CartItemBean> getChildItems(List<SkuWrapper> beans, int index) {
        List<CartItemBean> children = new ArrayList<>();
        for (int i = getGroupPosition(beans, index) + 1; i < beans.size() && beans.get(i).getItemType() != 1; i++) {
            if (beans.get(i).getItemType() == 2) {
                children.add(beans.get(i).getItems());
            }
        }
        return children;
    }
}
