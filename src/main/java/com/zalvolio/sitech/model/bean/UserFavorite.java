/*
 * Carries a page of favourite posts under data.favoriteList. Each Message holds a numeric id, a
 * title, text, a list of picture URLs and a publish time as a string.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's favourite posts.
 */
public class UserFavorite extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private List<Message> favoriteList;

        public List<Message> getFavoriteList() { return favoriteList; }
    }

    public static class Message implements Serializable {
        /**
         * messageId is an int here, while PostInfoComment.Comment keeps it as a String, so
         * matching the two needs a conversion.
         */
        private int messageId;
        private String messageTitle;
        private String messageInfo;
        /**
         * This list may be null when absent, so check it before taking the first picture.
         */
        private List<String> messagePicList;
        private String publishTimeStr;

        public int getMessageId() { return messageId; }
        public String getMessageTitle() { return messageTitle; }
        public String getMessageInfo() { return messageInfo; }
        public List<String> getMessagePicList() { return messagePicList; }
        public String getPublishTimeStr() { return publishTimeStr; }
    }
}
