/*
 * Maps a reply-thread response: a string code and message plus a Data payload that pairs one
 * ForumComment with a list of Reply entries. ForumComment and Reply both carry commentId and
 * messageId, and equal values are what link a reply to its comment. The code itself never checks
 * that link. Both types store a creation time twice, as a long and as a ready-made string, and
 * store flags as ints. The types hold no logic beyond getters and setters, and Data, ForumComment
 * and Reply are non-static inner classes, so creating them needs an enclosing GetReply instance.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

/**
 * Envelope fields stay null until set; getData returns null when the response carried no payload.
 */
public class GetReply {


    private String code;
    private String message;
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Holds the commented item and its replies together; either may be null if never set.
     */
    public class Data {

        private ForumComment forumComment;
        /**
         * The list reference is stored and returned as is; nothing here sorts it or filters it by
         * commentId.
         */
        private List<Reply> replyList;

        public ForumComment getForumComment() {
            return forumComment;
        }

        public List<Reply> getReplyList() {
            return replyList;
        }

        public void setForumComment(ForumComment forumComment) {
            this.forumComment = forumComment;
        }

        public void setReplyList(List<Reply> replyList) {
            this.replyList = replyList;
        }
    }

    /**
     * The parent comment. Its counters and flags are plain stored values, not computed from the
     * reply list.
     */
    public class ForumComment {

        private int commentId;
        private String commentInfo;
        /**
         * Both time fields are set separately and nothing converts one into the other, so updating
         * createTime leaves createTimeStr showing the old text.
         */
        private long createTime;
        private String createTimeStr;
        /**
         * isLikes and isMe are int flags; the code puts no limit on their values.
         */
        private int isLikes;
        private int isMe;
        /**
         * likesNum and likesNumStr are independent; changing the count does not refresh the string
         * form.
         */
        private int likesNum;
        private String likesNumStr;
        private int messageId;
        /**
         * A stored count: it is not derived from Data's replyList size, so the two can differ.
         */
        private int replyNum;
        private String userBrief;
        private String userHeadImg;
        private String userId;
        private String userLevel;
        private String userNickName;

        public int getCommentId() {
            return commentId;
        }

        public String getCommentInfo() {
            return commentInfo;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public int getIsLikes() {
            return isLikes;
        }

        public int getIsMe() {
            return isMe;
        }

        public int getLikesNum() {
            return likesNum;
        }

        public String getLikesNumStr() {
            return likesNumStr;
        }

        public int getMessageId() {
            return messageId;
        }

        public int getReplyNum() {
            return replyNum;
        }

        public String getUserBrief() {
            return userBrief;
        }

        public String getUserHeadImg() {
            return userHeadImg;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserLevel() {
            return userLevel;
        }

        public String getUserNickName() {
            return userNickName;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public void setCommentInfo(String commentInfo) {
            this.commentInfo = commentInfo;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCreateTimeStr(String createTimeStr) {
            this.createTimeStr = createTimeStr;
        }

        public void setIsLikes(int isLikes) {
            this.isLikes = isLikes;
        }

        public void setIsMe(int isMe) {
            this.isMe = isMe;
        }

        public void setLikesNum(int likesNum) {
            this.likesNum = likesNum;
        }

        public void setLikesNumStr(String likesNumStr) {
            this.likesNumStr = likesNumStr;
        }

        public void setMessageId(int messageId) {
            this.messageId = messageId;
        }

        public void setReplyNum(int replyNum) {
            this.replyNum = replyNum;
        }

        public void setUserBrief(String userBrief) {
            this.userBrief = userBrief;
        }

        public void setUserHeadImg(String userHeadImg) {
            this.userHeadImg = userHeadImg;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserLevel(String userLevel) {
            this.userLevel = userLevel;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }
    }

    /**
     * One reply in the thread, tied to its comment by commentId and messageId.
     */
    public class Reply {

        /**
         * Int ids default to 0 when unset, so 0 here cannot be told apart from a missing value.
         */
        private int commentId;
        /**
         * As in ForumComment, the long and the string form of the time are kept apart and are not
         * synced.
         */
        private long createTime;
        private String createTimeStr;
        /**
         * isMe is an int flag like ForumComment's; no values are enforced.
         */
        private int isMe;
        private int messageId;
        /**
         * replyId identifies this reply; commentId above is the comment it belongs to.
         */
        private int replyId;
        private String replyInfo;
        /**
         * A second user's id and nickname, stored beside the author's own userId and userNickName
         * fields below.
         */
        private String replyUserId;
        private String replyUserNickName;
        private String userBrief;
        private String userHeadImg;
        private String userId;
        private String userLevel;
        private String userNickName;

        public int getCommentId() {
            return commentId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public int getIsMe() {
            return isMe;
        }

        public int getMessageId() {
            return messageId;
        }

        public int getReplyId() {
            return replyId;
        }

        public String getReplyInfo() {
            return replyInfo;
        }

        public String getReplyUserId() {
            return replyUserId;
        }

        public String getReplyUserNickName() {
            return replyUserNickName;
        }

        public String getUserBrief() {
            return userBrief;
        }

        public String getUserHeadImg() {
            return userHeadImg;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserLevel() {
            return userLevel;
        }

        public String getUserNickName() {
            return userNickName;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCreateTimeStr(String createTimeStr) {
            this.createTimeStr = createTimeStr;
        }

        public void setIsMe(int isMe) {
            this.isMe = isMe;
        }

        public void setMessageId(int messageId) {
            this.messageId = messageId;
        }

        public void setReplyId(int replyId) {
            this.replyId = replyId;
        }

        public void setReplyInfo(String replyInfo) {
            this.replyInfo = replyInfo;
        }

        public void setReplyUserId(String replyUserId) {
            this.replyUserId = replyUserId;
        }

        public void setReplyUserNickName(String replyUserNickName) {
            this.replyUserNickName = replyUserNickName;
        }

        public void setUserBrief(String userBrief) {
            this.userBrief = userBrief;
        }

        public void setUserHeadImg(String userHeadImg) {
            this.userHeadImg = userHeadImg;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserLevel(String userLevel) {
            this.userLevel = userLevel;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }
    }
}
