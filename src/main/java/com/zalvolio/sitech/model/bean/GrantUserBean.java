package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * A user the car can be granted to.
 */
public class GrantUserBean implements Serializable {
    private String nickName;
    private String mobile;
    private String avatarUrl;

    public String getNickName() { return nickName; }
    public String getMobile() { return mobile; }
    public String getAvatarUrl() { return avatarUrl; }
}
