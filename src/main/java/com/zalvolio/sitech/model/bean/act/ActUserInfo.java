/*
 * Carries the profile fields of one user in a community activity, copied from a BBSBean when the
 * object is built. BBSActBean keeps these objects as the activity creator and as the list of
 * signed-up users. Every field can be changed afterwards through its setter.
 */
package com.zalvolio.sitech.model.bean.act;

import com.zalvolio.sitech.model.bean.BBSBean;

import java.io.Serializable;

/**
 * 社区活动用户信息
 */
public class ActUserInfo implements Serializable {
    /**
     * Follow state is kept as the int that BBSBean delivers, not as a boolean.
     */
    private int isFollow;
    private BBSBean.MemberInfo memberInfo;
    private String userBrief;
    private String userHeadImg;
    private String userId;
    private String userIndustry;
    private String userLevel;
    private String userNickName;
    private String userRegionCity;
    private String userRegionState;
    private boolean isVehicleOwner;
    /**
     * The constructor does not fill this field, so it stays false until setBlack is called.
     */
    private boolean black;

    /**
     * Copies each profile value out of bbsBean one field at a time, so bbsBean must be non-null.
     * black keeps its default. memberInfo holds the same reference that getMemberInfo returns, so
     * changes made through one bean are seen through the other.
     */
    public ActUserInfo(BBSBean bbsBean) {
        this.isFollow = bbsBean.getIsFollow();
        this.isVehicleOwner = bbsBean.isVehicleOwner();
        this.userBrief = bbsBean.getUserBrief();
        this.userHeadImg = bbsBean.getUserHeadImg();
        this.userId = bbsBean.getUserId();
        this.userIndustry = bbsBean.getUserIndustry();
        this.userLevel = bbsBean.getUserLevel();
        this.userNickName = bbsBean.getUserNickName();
        this.userRegionCity = bbsBean.getUserRegionCity();
        this.userRegionState = bbsBean.getUserRegionState();
        this.memberInfo = bbsBean.getMemberInfo();
    }

    public int getIsFollow() {
        return isFollow;
    }

    public BBSBean.MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public String getUserBrief() {
        return userBrief;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserIndustry() {
        return userIndustry;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getUserRegionCity() {
        return userRegionCity;
    }

    public String getUserRegionState() {
        return userRegionState;
    }

    /**
     * black is the only field here that has no BBSBean source.
     */
    public boolean isBlack() {
        return black;
    }

    public boolean isVehicleOwner() {
        return isVehicleOwner;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public void setMemberInfo(BBSBean.MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

    public void setUserBrief(String userBrief) {
        this.userBrief = userBrief;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIndustry(String userIndustry) {
        this.userIndustry = userIndustry;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public void setUserRegionCity(String userRegionCity) {
        this.userRegionCity = userRegionCity;
    }

    public void setUserRegionState(String userRegionState) {
        this.userRegionState = userRegionState;
    }

    /**
     * The field keeps its is prefix, while the accessor pair is named isVehicleOwner and
     * setVehicleOwner.
     */
    public void setVehicleOwner(boolean vehicleOwner) {
        isVehicleOwner = vehicleOwner;
    }
}
