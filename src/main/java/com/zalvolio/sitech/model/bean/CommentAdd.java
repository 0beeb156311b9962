/*
 * Wraps the outcome of adding a comment. Nothing here sets data, so getData returns null until the
 * object is filled from outside.
 */
package com.zalvolio.sitech.model.bean;

/**
 * Result of adding a comment.
 */
public class CommentAdd extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private int commentId;
        private String commentInfo;

        public int getCommentId() { return commentId; }
        public String getCommentInfo() { return commentInfo; }
    }
}
