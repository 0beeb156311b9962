/*
 * Carries the id of the newly created topic inside data. getData returns null until the object is
 * filled.
 */
package com.zalvolio.sitech.model.bean;

/**
 * Result of creating a topic.
 */
public class CreateTopic extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private int topicId;

        public int getTopicId() { return topicId; }
    }
}
