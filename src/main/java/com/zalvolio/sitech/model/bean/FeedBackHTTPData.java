/*
 * Wraps one page of feedback in FeedbackData: a total count plus the items of that page. Each item
 * has an id, text, creation time, type name and status code, and all fields are read-only.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the user's feedback items.
 */
public class FeedBackHTTPData extends BaseBean {
    private FeedbackData data;

    public FeedbackData getData() { return data; }

    public static class FeedbackData implements Serializable {
        /**
         * total comes separately from feedbackList, so it need not equal the list's size.
         */
        private int total;
        private ArrayList<FeedbackItemModel> feedbackList;

        public int getTotal() { return total; }
        public ArrayList<FeedbackItemModel> getFeedbackList() { return feedbackList; }
    }

    public static class FeedbackItemModel implements Serializable {
        private long id;
        private String content;
        private long createTime;
        private String feedbackTypeName;
        private int status;

        public long getId() { return id; }
        public String getContent() { return content; }
        public long getCreateTime() { return createTime; }
        public String getFeedbackTypeName() { return feedbackTypeName; }
        public int getStatus() { return status; }
    }
}
