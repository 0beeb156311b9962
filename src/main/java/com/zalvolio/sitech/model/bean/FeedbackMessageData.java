/*
 * Groups a feedback item's type, type name and status with its messages. total is stored apart
 * from feedbackList, so the two counts may differ.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A feedback item with its messages.
 */
public class FeedbackMessageData implements Serializable {
    private int feedbackType;
    private String feedbackTypeName;
    private int status;
    private int total;
    private ArrayList<FeedbackMessage> feedbackList;

    public int getFeedbackType() { return feedbackType; }
    public String getFeedbackTypeName() { return feedbackTypeName; }
    public int getStatus() { return status; }
    public int getTotal() { return total; }
    public ArrayList<FeedbackMessage> getFeedbackList() { return feedbackList; }
}
