/*
 * Holds an advertised product's price and its spu and sku numbers, all read-only. price is a
 * double.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * Product shown by an advert.
 */
public class MallProductItemBean implements Serializable {
    private double price;
    private String spuNo;
    private String skuNo;

    public double getPrice() { return price; }
    public String getSpuNo() { return spuNo; }
    public String getSkuNo() { return skuNo; }
}
