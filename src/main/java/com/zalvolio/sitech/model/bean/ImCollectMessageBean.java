package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's collected chat messages.
 */
public class ImCollectMessageBean extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private List<Message> forumCollects;

        public List<Message> getForumCollects() { return forumCollects; }
    }

    public static class Message implements Serializable {
        private String id;

        public String getId() { return id; }
    }
}
