/*
 * Wraps a FriendByCarMemberInfoBean as data, which is null until filled from outside.
 */
package com.zalvolio.sitech.model.bean;

/**
 * Response carrying a FriendByCarMemberInfoBean.
 */
public class FriendByCarMemberInfoHttpBean extends BaseBean {
    private FriendByCarMemberInfoBean data;

    public FriendByCarMemberInfoBean getData() { return data; }
}
