/*
 * Holds the activity fields shared by a server-delivered activity and one being created: name,
 * place, organiser, contact, cover, the activity and sign-up time ranges, the sign-up cap, a
 * sign-up flag and rolling pictures. BBSActBean adds server state on top of these fields and
 * BBSActCreatBean adds creation input; both inherit the plain getters and setters. ActBeanOperator
 * compares the long times directly with BBSActBean.getSystemTime, so they must use the same unit
 * and clock.
 */
package com.zalvolio.sitech.model.bean.act.actbean;

import com.zalvolio.sitech.model.bean.PicBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because it implements Serializable, every field type here, including PicBean in rollpicList, has
 * to be serializable for Java serialization to succeed.
 */
public class BBSActBaseBean implements Serializable {
    /**
     * 活动开始时间
     */
    private long activityBeginTime;
    /**
     * 活动所在城市 bbsLocCity
     */
    private String activityCity;
    /**
     * 活动所在城市名称
     */
    private String activityCityName;
    /**
     * 活动级别
     */
    private String activityClass;
    /**
     * 活动封面
     */
    private String activityCover;
    /**
     * 活动结束时间
     */
    private long activityEndTime;
    /**
     * 活动分类领域 bbsLocArea
     */
    private String activityField;
    /**
     * 活动标签
     */
    private String activityLabel;
    /**
     * 活动纬度
     */
    private String activityLatitude;
    /**
     * 活动经度
     */
    private String activityLongitude;
    /**
     * 活动联系电话 bbsLocPhone
     */
    private String activityMobile;
    /**
     * 活动名称 bbsLocBHAName
     */
    private String activityName;
    /**
     * 活动主办方
     */
    private String activityOrganizers;
    /**
     * 活动负责人
     */
    private String activityPer;
    /**
     * 活动负责人信息
     */
    private String activityPerInfo;
    /**
     * 活动所在省份
     */
    private String activityProvince;
    /**
     * 活动所在省份名称
     */
    private String activityProvinceName;
    /**
     * 活动报名开始时间
     */
    private long activitySignBeginTime;
    /**
     * 活动报名结束时间
     */
    private long activitySignEndTime;
    /**
     * 活动报名人数上限
     */
    private int activitySignMax;
    /**
     * 活动主题
     */
    private String activityTheme;
    /**
     * 是否报名
     */
    private int isSign = 0;
    /**
     * 滚动图片
     */
    private ArrayList<PicBean> rollpicList;

    /**
     * A systemTime earlier than this value means the activity has not started, which is the only
     * check ActBeanOperator makes on activity time.
     */
    public long getActivityBeginTime() {
        return activityBeginTime;
    }

    public String getActivityCity() {
        return activityCity;
    }

    public String getActivityCityName() {
        return activityCityName;
    }

    public String getActivityClass() {
        return activityClass;
    }

    public String getActivityCover() {
        return activityCover;
    }

    /**
     * The status logic does not read this value; it decides that an activity has ended from
     * isSunEnd in BBSActBean.
     */
    public long getActivityEndTime() {
        return activityEndTime;
    }

    public String getActivityField() {
        return activityField;
    }

    public String getActivityLabel() {
        return activityLabel;
    }

    /**
     * Latitude and longitude are kept as strings, so any numeric use has to parse them first.
     */
    public String getActivityLatitude() {
        return activityLatitude;
    }

    public String getActivityLongitude() {
        return activityLongitude;
    }

    public String getActivityMobile() {
        return activityMobile;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivityOrganizers() {
        return activityOrganizers;
    }

    public String getActivityPer() {
        return activityPer;
    }

    public String getActivityPerInfo() {
        return activityPerInfo;
    }

    public String getActivityProvince() {
        return activityProvince;
    }

    public String getActivityProvinceName() {
        return activityProvinceName;
    }

    /**
     * Forms an inclusive window with getActivitySignEndTime, which compareEntryTime checks against
     * systemTime.
     */
    public long getActivitySignBeginTime() {
        return activitySignBeginTime;
    }

    public long getActivitySignEndTime() {
        return activitySignEndTime;
    }

    /**
     * Compared with BBSActBean.getSignNum to decide whether sign-up is full.
     */
    public int getActivitySignMax() {
        return activitySignMax;
    }

    public String getActivityTheme() {
        return activityTheme;
    }

    /**
     * A nonzero value means the activity takes sign-ups. Zero makes getActStatus return
     * TYPE_ACT_INIT for an activity that has not started, without checking the user or the window.
     */
    public int getIsSign() {
        return isSign;
    }

    /**
     * Stays null until set, so callers must check it before iterating.
     */
    public ArrayList<PicBean> getRollpicList() {
        return rollpicList;
    }

    public void setActivityBeginTime(long activityBeginTime) {
        this.activityBeginTime = activityBeginTime;
    }

    public void setActivityCity(String activityCity) {
        this.activityCity = activityCity;
    }

    public void setActivityCityName(String activityCityName) {
        this.activityCityName = activityCityName;
    }

    public void setActivityClass(String activityClass) {
        this.activityClass = activityClass;
    }

    public void setActivityCover(String activityCover) {
        this.activityCover = activityCover;
    }

    public void setActivityEndTime(long activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public void setActivityField(String activityField) {
        this.activityField = activityField;
    }

    public void setActivityLabel(String activityLabel) {
        this.activityLabel = activityLabel;
    }

    public void setActivityLatitude(String activityLatitude) {
        this.activityLatitude = activityLatitude;
    }

    public void setActivityLongitude(String activityLongitude) {
        this.activityLongitude = activityLongitude;
    }

    public void setActivityMobile(String activityMobile) {
        this.activityMobile = activityMobile;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityOrganizers(String activityOrganizers) {
        this.activityOrganizers = activityOrganizers;
    }

    public void setActivityPer(String activityPer) {
        this.activityPer = activityPer;
    }

    public void setActivityPerInfo(String activityPerInfo) {
        this.activityPerInfo = activityPerInfo;
    }

    public void setActivityProvince(String activityProvince) {
        this.activityProvince = activityProvince;
    }

    public void setActivityProvinceName(String activityProvinceName) {
        this.activityProvinceName = activityProvinceName;
    }

    public void setActivitySignBeginTime(long activitySignBeginTime) {
        this.activitySignBeginTime = activitySignBeginTime;
    }

    public void setActivitySignEndTime(long activitySignEndTime) {
        this.activitySignEndTime = activitySignEndTime;
    }

    public void setActivitySignMax(int activitySignMax) {
        this.activitySignMax = activitySignMax;
    }

    public void setActivityTheme(String activityTheme) {
        this.activityTheme = activityTheme;
    }

    /**
     * Stores the raw int; ActBeanOperator treats any nonzero value as true.
     */
    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public void setRollpicList(ArrayList<PicBean> rollpicList) {
        this.rollpicList = rollpicList;
    }
}
