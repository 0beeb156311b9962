package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * Details of one forum topic.
 */
public class GetTopicInfo extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private int topicId;
        private String topicName;

        public int getTopicId() { return topicId; }
        public String getTopicName() { return topicName; }
    }
}
