package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's feedback items.
 */
public class FeedBackHTTPData extends BaseBean {
    private FeedbackData data;

    public FeedbackData getData() { return data; }

    public static class FeedbackData implements Serializable {
        private int total;
        private List<FeedbackItemModel> list;

        public int getTotal() { return total; }
        public List<FeedbackItemModel> getList() { return list; }
    }

    public static class FeedbackItemModel implements Serializable {
        private int feedbackId;

        public int getFeedbackId() { return feedbackId; }
    }
}
