/*
 * Keeps unsent comment drafts as a list of Comment entries, each pairing a message id with the
 * typed text. Both levels have setters, so drafts can be built and updated in the app.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Comments the user typed but has not sent, kept per post.
 */
public class PostInfoComment implements Serializable {
    /**
     * This is null until setCommentList is called. Nothing here stops two entries from sharing one
     * messageId.
     */
    private List<Comment> commentList;

    public List<Comment> getCommentList() { return commentList; }
    public void setCommentList(List<Comment> commentList) { this.commentList = commentList; }

    public class Comment implements Serializable {
        private String messageId;
        private String comment;

        public String getMessageId() { return messageId; }
        public void setMessageId(String messageId) { this.messageId = messageId; }
        public String getComment() { return comment; }
        public void setComment(String comment) { this.comment = comment; }
    }
}
