/*
 * Serializable forum event keyed by a string type that can carry an activity id, a list position,
 * an IM user bean and a forum bean. There is no constructor with arguments, so every field starts
 * at its default: null for objects, 0 for activityId and -1 for pos until the matching setter is
 * called.
 */
package com.zalvolio.sitech.module.MessageEvent;

import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.IMUserBean;

import java.io.Serializable;

/**
 * description:论坛使用的消息类
 */
public class BBSMessageEvent implements Serializable {
    private String type;
    private int activityId;
    private int pos = -1;//位置索引，-1 代表默认不传
    private IMUserBean userBean;//用户信息
    private BBSBean bbsBean;

    public int getActivityId() {
        return activityId;
    }

    public BBSBean getBbsBean() {
        return bbsBean;
    }

    public int getPos() {
        return pos;
    }

    public String getType() {
        return type;
    }

    public IMUserBean getUserBean() {
        return userBean;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setBbsBean(BBSBean bbsBean) {
        this.bbsBean = bbsBean;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserBean(IMUserBean userBean) {
        this.userBean = userBean;
    }
}
