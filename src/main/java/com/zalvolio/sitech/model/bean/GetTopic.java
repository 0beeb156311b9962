/*
 * Lists the topics that match a search as TopicInfo items held directly in data. Each item has an
 * id, a name and a join count kept as text.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Forum topics matching a search.
 */
public class GetTopic extends BaseBean {
    private List<TopicInfo> data;

    public List<TopicInfo> getData() { return data; }

    /**
     * TopicInfo is an inner class, not static, so each instance holds a reference to an enclosing
     * GetTopic.
     */
    public class TopicInfo implements Serializable {
        private int topicId;
        private String topicName;
        private String joinNumStr;

        public int getTopicId() { return topicId; }
        public void setTopicId(int topicId) { this.topicId = topicId; }
        public String getTopicName() { return topicName; }
        public void setTopicName(String topicName) { this.topicName = topicName; }
        public String getJoinNumStr() { return joinNumStr; }
    }
}
