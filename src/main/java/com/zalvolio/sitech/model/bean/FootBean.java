/*
 * Holds one string that is set only by the constructor; there is no setter.
 */
package com.zalvolio.sitech.model.bean;

public class FootBean extends ExampleBaseBean {
    private String str;

    public FootBean(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}
