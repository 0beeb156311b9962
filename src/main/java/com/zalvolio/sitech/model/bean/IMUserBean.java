/*
 * Room entity for the user table, keyed by userId. It stores a user's profile, group-related
 * fields, a status int and sortLetters. getIndex exposes sortLetters for letter-indexed lists.
 * convert2Ex copies the whole record into a new IMUserBeanExGroupSelect with a checked flag.
 * getShowName picks a display name in a fixed order: remark, then the signed-in user's session
 * nickname, then the stored nickname. toJson writes eleven of the fields to a JSONObject and
 * leaves out status and sortLetters.
 */
package com.zalvolio.sitech.model.bean;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import androidx.annotation.NonNull;
import com.zalvolio.sitech.view.IndexedItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.UserInfoStore;

import common.StringUtils;

/**
 * The table name "user" and the column names below are what queries against this entity must use.
 */
@Entity(tableName = "user")
public class IMUserBean implements Serializable, IndexedItem {

    /**
     * Room requires a non-null primary key, so every row needs a userId. setUserId itself does not
     * check for null.
     */
    @PrimaryKey
    @ColumnInfo(name = "userId")
    @NonNull
    private String userId;
    //用户昵称
    @ColumnInfo(name = "userNickName")
    private String userNickName;
    //等级
    @ColumnInfo(name = "userLevel")
    private String userLevel;
    //头像
    @ColumnInfo(name = "userHeadImg")
    private String userHeadImg;
    /**
     * Stored as a String here, whereas GetFollowerByGroup.UserInfo keeps the same idea as a
     * boolean.
     */
    @ColumnInfo(name = "isVehicleOwner")
    private String isVehicleOwner;
    //备注
    @ColumnInfo(name = "userRemark")
    private String userRemark;
    //群备注
    @ColumnInfo(name = "groupRemark")
    private String groupRemark;
    //用户角色
    @ColumnInfo(name = "userRole")
    private String userRole;

    //禁言截至时间
    @ColumnInfo(name = "shutUpUntil")
    private String shutUpUntil;

    //是否为群成员
    @ColumnInfo(name = "isExistGroup")
    private String isExistGroup;

    @ColumnInfo(name = "userBrief")
    private String userBrief;


    /**
     * A primitive int that defaults to 0. convert2Ex copies it, but toJson leaves it out.
     */
    @ColumnInfo(name = "status")
    private int status;

    //显示数据拼音的首字母
    @ColumnInfo(name = "sortLetters")
    private String sortLetters;

    /**
     * The index is exactly sortLetters, so it is null until setSortLetters runs.
     */
    @Override
    public String getIndex() {
        return sortLetters;
    }

    /**
     * Builds a new IMUserBeanExGroupSelect on every call, copying every field including status and
     * sortLetters, and sets checked to the given flag. Some values come through getters and some
     * straight from fields, but each getter just returns its field, so the copy is the same either
     * way. A field added to this class must be added here too, or the copy drops it.
     */
    public IMUserBeanExGroupSelect convert2Ex(boolean ischeck) {
        IMUserBeanExGroupSelect userBeanExGroupSelect = new IMUserBeanExGroupSelect();
        userBeanExGroupSelect.setUserId(getUserId());
        userBeanExGroupSelect.setUserNickName(getUserNickName());
        userBeanExGroupSelect.setUserLevel(getUserLevel());
        userBeanExGroupSelect.setUserHeadImg(getUserHeadImg());
        userBeanExGroupSelect.setIsVehicleOwner(isVehicleOwner);
        userBeanExGroupSelect.setUserRemark(userRemark);
        userBeanExGroupSelect.setGroupRemark(groupRemark);
        userBeanExGroupSelect.setUserRole(userRole);
        userBeanExGroupSelect.setShutUpUntil(shutUpUntil);
        userBeanExGroupSelect.setIsExistGroup(isExistGroup);
        userBeanExGroupSelect.setUserBrief(userBrief);
        userBeanExGroupSelect.setStatus(status);
        userBeanExGroupSelect.setSortLetters(getSortLetters());
        userBeanExGroupSelect.setChecked(ischeck);
        return userBeanExGroupSelect;
    }


    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public String getIsVehicleOwner() {
        return isVehicleOwner;
    }

    public String getUserRemark() {
        return userRemark;
    }

    //是否车主
    public void setIsVehicleOwner(String isVehicleOwner) {
        this.isVehicleOwner = isVehicleOwner;
    }

    public String getGroupRemark() {
        return groupRemark;
    }

    public void setGroupRemark(String groupRemark) {
        this.groupRemark = groupRemark;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getShutUpUntil() {
        return shutUpUntil;
    }

    public void setShutUpUntil(String shutUpUntil) {
        this.shutUpUntil = shutUpUntil;
    }

    public String getIsExistGroup() {
        return isExistGroup;
    }

    public void setIsExistGroup(String isExistGroup) {
        this.isExistGroup = isExistGroup;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    /**
     * Returns the first non-empty name, checked in order. Example: if userRemark is empty, userId
     * equals the signed-in user's id and the session nickname is "Kai", the result is "Kai" even
     * when userNickName holds an older name. If every source is empty, the result is "" rather
     * than null.
     */
    public String getShowName() {
        if (!StringUtils.isEmpty(userRemark)) {
            return userRemark;
        } else if (UserInfoStore.getInstance().getUser().getUserId().equals(userId) && !StringUtils.isEmpty(UserInfoStore.getInstance().getUser().getNickName())) {
            return UserInfoStore.getInstance().getUser().getNickName();
        } else if (StringUtils.isNotEmpty(userNickName)) {
            return userNickName;
        } else {
            return "";
        }
    }

    /**
     * Writes eleven fields under their column names; status and sortLetters are not included. A
     * null field does not appear in the output, because put with a null value removes that key.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("userNickName", userNickName);
            jsonObject.put("userLevel", userLevel);
            jsonObject.put("userHeadImg", userHeadImg);
            jsonObject.put("isVehicleOwner", isVehicleOwner);
            jsonObject.put("userRemark", userRemark);
            jsonObject.put("groupRemark", groupRemark);
            jsonObject.put("userRole", userRole);
            jsonObject.put("shutUpUntil", shutUpUntil);
            jsonObject.put("isExistGroup", isExistGroup);
            jsonObject.put("userBrief", userBrief);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject;
    }

    public String getUserBrief() {
        return userBrief;
    }

    public void setUserBrief(String userBrief) {
        this.userBrief = userBrief;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
