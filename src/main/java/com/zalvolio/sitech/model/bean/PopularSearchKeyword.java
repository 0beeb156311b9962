/*
 * Carries popular search words as a plain list of strings under data.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

/**
 * Popular search words.
 */
public class PopularSearchKeyword extends BaseBean {
    private List<String> data;

    public List<String> getData() { return data; }
}
