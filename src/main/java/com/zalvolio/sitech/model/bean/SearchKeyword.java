/*
 * Carries forum search results in two independent groups. data.news holds a total and NewsInfo
 * entries, and data.user holds a total and UserInfo entries. Because the groups are separate
 * fields, either one may be null or empty while the other has hits.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Forum search result: matching news and users.
 */
public class SearchKeyword extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private News news;
        private User user;

        public News getNews() { return news; }
        public User getUser() { return user; }
    }

    public static class News implements Serializable {
        /**
         * The total of news matches is kept apart from newsList, so it need not equal that list's
         * size. It defaults to 0.
         */
        private int total;
        private List<NewsInfo> newsList;

        public int getTotal() { return total; }
        public List<NewsInfo> getNewsList() { return newsList; }
    }

    public static class User implements Serializable {
        /**
         * The total of user matches is kept apart from userList, so it need not equal that list's
         * size. It defaults to 0.
         */
        private int total;
        private List<UserInfo> userList;

        public int getTotal() { return total; }
        public List<UserInfo> getUserList() { return userList; }
    }

    public static class NewsInfo implements Serializable {
        private String contentId;
        private String contentTitle;
        private String instruction;
        private String coverUrl;

        public String getContentId() { return contentId; }
        public String getContentTitle() { return contentTitle; }
        public String getInstruction() { return instruction; }
        public String getCoverUrl() { return coverUrl; }
    }

    /**
     * Each user hit carries only an id, a nickname, an avatar URL and a level kept as a string.
     */
    public static class UserInfo implements Serializable {
        private String userId;
        private String nickName;
        private String headImg;
        private String level;

        public String getUserId() { return userId; }
        public String getNickName() { return nickName; }
        public String getHeadImg() { return headImg; }
        public String getLevel() { return level; }
    }
}
