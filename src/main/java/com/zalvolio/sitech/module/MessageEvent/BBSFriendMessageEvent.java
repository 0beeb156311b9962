/*
 * Serializable event carrying an int type, plus an optional follower's user info and an optional
 * topic. The constructor sets only the type; the other two fields stay null until their setters
 * are called, so receivers must allow for either being absent.
 */
package com.zalvolio.sitech.module.MessageEvent;

import com.zalvolio.sitech.model.bean.GetFollowerByGroup;
import com.zalvolio.sitech.model.bean.GetTopic;

import java.io.Serializable;

public class BBSFriendMessageEvent implements Serializable {
    private int type;
    private GetFollowerByGroup.UserInfo userInfo;
    private GetTopic.TopicInfo topicInfo;

    public BBSFriendMessageEvent(int type) {
        this.type = type;
    }

    public GetTopic.TopicInfo getTopicInfo() {
        return topicInfo;
    }

    public int getType() {
        return type;
    }

    public GetFollowerByGroup.UserInfo getUserInfo() {
        return userInfo;
    }

    public void setTopicInfo(GetTopic.TopicInfo topicInfo) {
        this.topicInfo = topicInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserInfo(GetFollowerByGroup.UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
