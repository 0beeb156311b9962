/*
 * Group row bean that adds one sale name string to the fields it inherits from GroupItemBean.
 */
package com.zalvolio.sitech.model.bean.mall.shoppingcart;

import com.zalvolio.sitech.module.mall.shoppingcart.cartlayout.bean.GroupItemBean;

public class SaleBean extends GroupItemBean {
    String sale_name;

    public String getSale_name() {
        return sale_name;
    }

    public void setSale_name(String sale_name) {
        this.sale_name = sale_name;
    }
}
