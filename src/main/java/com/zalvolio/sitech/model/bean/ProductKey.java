/*
 * Carries suggested search keywords as a list of Key objects, each wrapping a single string.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Search keywords suggested by the mall.
 */
public class ProductKey extends BaseBean {
    private List<Key> data;

    public List<Key> getData() { return data; }

    public static class Key implements Serializable {
        private String key;

        public String getKey() { return key; }
    }
}
