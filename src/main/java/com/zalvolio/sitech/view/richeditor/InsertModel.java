package com.zalvolio.sitech.view.richeditor;

import java.io.Serializable;

/**
 * A mark inserted into the post editor: rule "@" for a user or "#" for a topic, the text shown, its
 * colour and the id of the user or topic.
 */
public class InsertModel implements Serializable {
    private String insertRule;
    private String insertContent;
    private String insertColor;
    private String insertUserId;

    public InsertModel(String insertRule, String insertContent, String insertColor, String insertUserId) {
        this.insertRule = insertRule;
        this.insertContent = insertContent;
        this.insertColor = insertColor;
        this.insertUserId = insertUserId;
    }

    public String getInsertRule() { return insertRule; }
    public String getInsertContent() { return insertContent; }
    public String getInsertColor() { return insertColor; }
    public String getInsertUserId() { return insertUserId; }
}
