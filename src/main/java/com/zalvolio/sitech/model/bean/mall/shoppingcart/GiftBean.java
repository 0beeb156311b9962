/*
 * Cart row bean that adds one goods name string to the fields it inherits from CartItemBean.
 */
package com.zalvolio.sitech.model.bean.mall.shoppingcart;

import com.zalvolio.sitech.module.mall.shoppingcart.cartlayout.bean.CartItemBean;

public class GiftBean extends CartItemBean {
    String goods_name;

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }
}
