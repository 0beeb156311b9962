/*
 * Event carrying a string tag and an optional payload; TAG_REFRESH_CART marks a request to refresh
 * the shopping cart.
 */
package com.zalvolio.sitech.module.mall.shoppingcart;

import com.zalvolio.eventlibrary.BaseEvent;

/**
 * 事件
 */
public class MallEvent extends BaseEvent {

    public  static final String TAG_REFRESH_CART = "_tag_refresh_cart";

    private String tag;

    private Object data;

    public Object getData() {
        return data;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Instance method that returns a new event tagged TAG_REFRESH_CART with null data; the event
     * it is called on is left unchanged.
     */
    public MallEvent refreshCartEvent() {
        MallEvent event = new MallEvent();
        event.setTag(TAG_REFRESH_CART);

        return event;
    }


    public void setData(Object data) {
        this.data = data;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
