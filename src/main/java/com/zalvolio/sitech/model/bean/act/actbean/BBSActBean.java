/*
 * Represents one activity as the server delivers it. On top of the base fields it adds the id,
 * detail content, related post, audit state, flags, counters, sign-up and creator users, and the
 * server's current time. Its int flags mean false at 0 and true at any other value, as
 * ActBeanOperator reads them. ActBeanOperator computes the displayed status and content lists from
 * this object alone.
 */
package com.zalvolio.sitech.model.bean.act.actbean;

import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.act.ActUserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * All field types, including the BBSBean and ActUserInfo lists, take part in Java serialization of
 * this object.
 */
public class BBSActBean extends BBSActBaseBean implements Serializable {
    /**
     * 活动ID
     */
    private int activityId;
    /**
     * 活动详情内容（JSON格式的图文列表）
     */
    private String activityInfoApp;
    /**
     * 老客户端使用webView的地址 bbDetailUrl
     */
    private String activityInfoH5;
    /**
     * 相关动态id
     */
    private String activityMessageId;
    /**
     * 相关动态信息
     */
    private BBSBean activityMessageInfo;
    /**
     * 该活动的审核状态
     */
    private int auditStatus;
    /**
     * 取消时间
     */
    private long cancelLimitTime;
    /**
     * 创建时间
     */
    private long createTime;
    /**
     * 创建时间String字段
     */
    private String createTimeStr;
    /**
     * 是否所有人都可打卡
     */
    private int isAllSun;
    /**
     * 是否存在报名名单
     */
    private int isNameRoll;
    private int isRecommend;
    /**
     * 是否发布
     */
    private int isShow;
    /**
     * 该活动是否结束
     */
    private int isSunEnd;
    private int isTop;
    /**
     * 当前是否为已报名
     */
    private int isUserSign;
    private int readNum;
    /**
     * 相关动态列表
     */
    private ArrayList<BBSBean> relationMessageList;
    /**
     * 报名数量
     */
    private int signNum;
    /**
     * 报名用户信息
     */
    private ArrayList<ActUserInfo> signUserInfo;
    /**
     * 签到数量
     */
    private int sunNum;
    /**
     * 系统时间
     */
    private long systemTime;
    /**
     * 创建者信息
     */
    private ActUserInfo userInfo;

    public int getActivityId() {
        return activityId;
    }

    /**
     * A JSON array of detail blocks, each a text plus files, which each ActBeanOperator content
     * method parses into ActDetailInfoList. A null or empty value gives empty results.
     */
    public String getActivityInfoApp() {
        return activityInfoApp;
    }

    public String getActivityInfoH5() {
        return activityInfoH5;
    }

    public String getActivityMessageId() {
        return activityMessageId;
    }

    /**
     * getActDescription dereferences this value without a null check, so it has to be set before
     * that call.
     */
    public BBSBean getActivityMessageInfo() {
        return activityMessageInfo;
    }

    /**
     * Holds a BBSActTypes.AuditStatus code. Any value other than 0, 1 or 2 makes getActStatus
     * return TYPE_ACT_INIT.
     */
    public int getAuditStatus() {
        return auditStatus;
    }

    public long getCancelLimitTime() {
        return cancelLimitTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    /**
     * When nonzero, users who did not sign up can still check in while the activity runs.
     */
    public int getIsAllSun() {
        return isAllSun;
    }

    public int getIsNameRoll() {
        return isNameRoll;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public int getIsShow() {
        return isShow;
    }

    /**
     * Once systemTime has reached the start, this flag alone decides whether the activity has
     * ended.
     */
    public int getIsSunEnd() {
        return isSunEnd;
    }

    public int getIsTop() {
        return isTop;
    }

    /**
     * The status logic reads this value in two places. Before the start it yields
     * TYPE_ACT_ENTRY_SUCCESSED, and while the activity runs it allows check-in.
     */
    public int getIsUserSign() {
        return isUserSign;
    }

    public int getReadNum() {
        return readNum;
    }

    public ArrayList<BBSBean> getRelationMessageList() {
        return relationMessageList;
    }

    /**
     * Compared with activitySignMax; a value equal to or greater than the cap counts as full.
     */
    public int getSignNum() {
        return signNum;
    }

    public ArrayList<ActUserInfo> getSignUserInfo() {
        return signUserInfo;
    }

    public int getSunNum() {
        return sunNum;
    }

    /**
     * Serves as the current time in every status comparison. Status therefore follows the server's
     * clock at delivery, and this value does not advance while the object is held.
     */
    public long getSystemTime() {
        return systemTime;
    }

    public ActUserInfo getUserInfo() {
        return userInfo;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setActivityInfoApp(String activityInfoApp) {
        this.activityInfoApp = activityInfoApp;
    }

    public void setActivityInfoH5(String activityInfoH5) {
        this.activityInfoH5 = activityInfoH5;
    }

    public void setActivityMessageId(String activityMessageId) {
        this.activityMessageId = activityMessageId;
    }

    public void setActivityMessageInfo(BBSBean activityMessageInfo) {
        this.activityMessageInfo = activityMessageInfo;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setCancelLimitTime(long cancelLimitTime) {
        this.cancelLimitTime = cancelLimitTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public void setIsAllSun(int isAllSun) {
        this.isAllSun = isAllSun;
    }

    public void setIsNameRoll(int isNameRoll) {
        this.isNameRoll = isNameRoll;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setIsSunEnd(int isSunEnd) {
        this.isSunEnd = isSunEnd;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setIsUserSign(int isUserSign) {
        this.isUserSign = isUserSign;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public void setRelationMessageList(ArrayList<BBSBean> relationMessageList) {
        this.relationMessageList = relationMessageList;
    }

    public void setSignNum(int signNum) {
        this.signNum = signNum;
    }

    public void setSignUserInfo(ArrayList<ActUserInfo> signUserInfo) {
        this.signUserInfo = signUserInfo;
    }

    public void setSunNum(int sunNum) {
        this.sunNum = sunNum;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public void setUserInfo(ActUserInfo userInfo) {
        this.userInfo = userInfo;
    }

}
