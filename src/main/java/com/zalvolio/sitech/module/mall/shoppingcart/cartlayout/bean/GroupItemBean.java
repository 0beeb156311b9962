package com.zalvolio.sitech.module.mall.shoppingcart.cartlayout.bean;

/**
 * A group header row of the cart; checking it checks the rows of its group.
 */
public class GroupItemBean extends CartItemBean {
}
