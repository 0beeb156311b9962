/*
 * Holds a list of GetFollowerByGroup.UserInfo that stays null until set. The setter keeps the
 * caller's list object.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

public class FriendData {
    private List<GetFollowerByGroup.UserInfo> userList;

    public List<GetFollowerByGroup.UserInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<GetFollowerByGroup.UserInfo> userList) {
        this.userList = userList;
    }
}
