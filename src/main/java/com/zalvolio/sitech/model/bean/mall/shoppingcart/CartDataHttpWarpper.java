/*
 * Wraps the shopping cart response, exposing its CartDataBean under data through a getter only.
 */
package com.zalvolio.sitech.model.bean.mall.shoppingcart;

import com.zalvolio.sitech.model.bean.BaseBean;

/**
 * Response carrying the shopping cart.
 */
public class CartDataHttpWarpper extends BaseBean {
    private CartDataBean data;

    public CartDataBean getData() { return data; }
}
