/*
 * Holds one topic's id, name and join count text in the nested Data class. The outer class itself
 * has no fields or methods.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * Details of one forum topic.
 */
public class GetTopicInfo {
    public static class Data implements Serializable {
        private int topicId;
        private String topicName;
        private String joinNumStr;

        public int getTopicId() { return topicId; }
        public String getTopicName() { return topicName; }
        public String getJoinNumStr() { return joinNumStr; }
    }
}
