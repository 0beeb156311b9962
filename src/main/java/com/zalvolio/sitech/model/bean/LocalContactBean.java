/*
 * Carries one local contact as a phone number and an email address, both set through the
 * constructor and changeable later through setters.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

public class LocalContactBean implements Serializable {
    /**
     * 手机号码
     */
    private String phone;
    /**
     * 邮箱
     */
    private String mailName;

    /**
     * Neither value is checked, so null or empty strings are stored as given.
     */
    public LocalContactBean(String phone, String mailName) {
        this.phone = phone;
        this.mailName = mailName;
    }

    public String getMailName() {
        return mailName;
    }

    public String getPhone() {
        return phone;
    }

    public void setMailName(String mailName) {
        this.mailName = mailName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
