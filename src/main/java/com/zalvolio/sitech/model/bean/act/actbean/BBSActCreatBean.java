/*
 * Holds the input for creating an activity on top of the base fields: a temporary cover value, the
 * detail blocks and a message text. getDetailInfoListJson turns the detail blocks into an org.json
 * array.
 */
package com.zalvolio.sitech.model.bean.act.actbean;

import com.zalvolio.sitech.model.bean.act.ActDetailInfoList;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 创建活动
 */
public class BBSActCreatBean extends BBSActBaseBean implements Serializable {
    private String activityCoverUploadTemp;
    private ArrayList<ActDetailInfoList> detailInfoList;
    private String messageDetailInfo;

    public String getActivityCoverUploadTemp() {
        return activityCoverUploadTemp;
    }

    public ArrayList<ActDetailInfoList> getDetailInfoList() {
        return detailInfoList;
    }

    //转成json格式
    public JSONArray getDetailInfoListJson() {
        JSONArray jsonArray = new JSONArray();
        // A null or empty list gives an empty array, not null.
        if (detailInfoList != null && detailInfoList.size() > 0) {
            try {
                for (int i = 0; i < detailInfoList.size(); i++) {
                    jsonArray.put(detailInfoList.get(i).toJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public String getMessageDetailInfo() {
        return messageDetailInfo;
    }

    public void setActivityCoverUploadTemp(String activityCoverUploadTemp) {
        this.activityCoverUploadTemp = activityCoverUploadTemp;
    }

    public void setDetailInfoList(ArrayList<ActDetailInfoList> detailInfoList) {
        this.detailInfoList = detailInfoList;
    }

    public void setMessageDetailInfo(String messageDetailInfo) {
        this.messageDetailInfo = messageDetailInfo;
    }
}
