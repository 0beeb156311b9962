/*
 * Holds one forum post inside data: its ids, title, body, summary, picture list and attached
 * files. It also holds the like, comment and favorite counts and the current user's like and
 * favorite state. The counts are Strings, so they are replaced whole through their setters rather
 * than incremented. isLike and isFavorite have setters too, so that state can be changed in place
 * without a new object.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A forum post with its author and files.
 */
public class ForumPostDetail extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private int messageId;
        private String userId;
        private String myUserId;
        private String messageTitle;
        private String messageInfo;
        private String messageSummary;
        private List<String> messagePicList;
        private List<MessageFile> messageFileList;
        /**
         * The counts are held as text, so changing one means writing a new String. Nothing here
         * parses or formats the number.
         */
        private String likesNumStr;
        private String commentNumStr;
        private String favoriteNumStr;
        private boolean isLike;
        private boolean isFavorite;

        public int getMessageId() { return messageId; }
        public String getUserId() { return userId; }
        public void setMyUserId(String myUserId) { this.myUserId = myUserId; }
        public String getMessageTitle() { return messageTitle; }
        public String getMessageInfo() { return messageInfo; }
        public String getMessageSummary() { return messageSummary; }
        public List<String> getMessagePicList() { return messagePicList; }
        public List<MessageFile> getMessageFileList() { return messageFileList; }
        public String getLikesNumStr() { return likesNumStr; }
        public void setLikesNumStr(String likesNumStr) { this.likesNumStr = likesNumStr; }
        public String getCommentNumStr() { return commentNumStr; }
        public void setCommentNumStr(String commentNumStr) { this.commentNumStr = commentNumStr; }
        public String getFavoriteNumStr() { return favoriteNumStr; }
        public void setFavoriteNumStr(String favoriteNumStr) { this.favoriteNumStr = favoriteNumStr; }
        public boolean getIsLike() { return isLike; }
        public void setIsLike(boolean isLike) { this.isLike = isLike; }
        public boolean getIsFavorite() { return isFavorite; }
        public void setIsFavorite(boolean isFavorite) { this.isFavorite = isFavorite; }
    }

    /**
     * Describes one attached file by its fileUrl, a numeric fileType and a videoCover string.
     * Nothing here ties fileType values to meanings.
     */
    public static class MessageFile implements Serializable {
        private String fileUrl;
        private int fileType;
        private String videoCover;

        public String getFileUrl() { return fileUrl; }
        public int getFileType() { return fileType; }
        public String getVideoCover() { return videoCover; }
    }
}
