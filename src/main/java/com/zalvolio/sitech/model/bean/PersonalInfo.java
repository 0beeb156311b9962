/*
 * Holds a forum user's public profile: an id, nickname, remark, head image, level text and a
 * numeric status. Every field has both a getter and a setter, so one instance can be filled or
 * edited one field at a time.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * A forum user's public profile.
 */
public class PersonalInfo implements Serializable {
    private String userId;
    private String userNickName;
    private String userRemark;
    private String userHeadImg;
    private String userLevel;
    /**
     * status is a plain int, and its values are not defined in this class.
     */
    private int status;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserNickName() { return userNickName; }
    public void setUserNickName(String userNickName) { this.userNickName = userNickName; }
    public String getUserRemark() { return userRemark; }
    public void setUserRemark(String userRemark) { this.userRemark = userRemark; }
    public String getUserHeadImg() { return userHeadImg; }
    public void setUserHeadImg(String userHeadImg) { this.userHeadImg = userHeadImg; }
    public String getUserLevel() { return userLevel; }
    public void setUserLevel(String userLevel) { this.userLevel = userLevel; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
