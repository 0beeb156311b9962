/*
 * Pairs a user id with the list of keywords that user searched; it is Serializable so it can be
 * stored whole per user.
 */
package com.zalvolio.sitech.model;

import java.io.Serializable;
import java.util.List;

/**
 * Search keywords a user typed, stored per user.
 */
public class BBSSearchHistory implements Serializable {
    private String userId;
    private List<String> tagList;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public List<String> getTagList() { return tagList; }
    public void setTagList(List<String> tagList) { this.tagList = tagList; }
}
