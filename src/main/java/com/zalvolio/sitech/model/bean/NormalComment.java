/*
 * Models a set of comments: a total count plus a list of Comment entries, each of which carries
 * its own list of Reply entries. Comment and Reply are non-static inner classes, so each instance
 * needs an enclosing NormalComment, and neither is Serializable. Both hold the author's profile
 * strings alongside the text, and several values appear twice, once as a number and once as a
 * display string, with nothing in these classes keeping the two in step.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

public class NormalComment
{
    /**
     * Stored separately from commentList; nothing here sets it from the list size, so the two can
     * differ, as with a count of 40 and a list holding only 10 entries.
     */
    private int commentCount;
    /**
     * Kept by reference and null until set; each element owns its own reply list.
     */
    private List<Comment> commentList;

    public int getCommentCount()
    {
        return commentCount;
    }

    public List<Comment> getCommentList()
    {
        return commentList;
    }

    public void setCommentCount(int commentCount)
    {
        this.commentCount = commentCount;
    }

    public void setCommentList(List<Comment> commentList)
    {
        this.commentList = commentList;
    }

    /**
     * Created as normalComment.new Comment() outside this class, since it is an inner class;
     * getters return fields exactly as stored.
     */
    public class Comment
    {
        /**
         * Int identifier; a Reply also holds a commentId, but nothing here checks that the replies
         * in replyList carry this value.
         */
        private int commentId;
        private String commentInfo;
        /**
         * createTime is a primitive long and createTimeStr a separate string; setting one leaves
         * the other unchanged, so an unset time reads as 0 while its string stays null.
         */
        private long createTime;
        private String createTimeStr;
        /**
         * isLikes and isMe are ints, not booleans, so callers compare them against numeric values;
         * unset they read 0.
         */
        private int isLikes;
        private int isMe;
        /**
         * Unlike the two int flags above, this one is a real boolean, read through
         * getIsVehicleOwner.
         */
        private boolean isVehicleOwner;
        /**
         * likesNum and likesNumStr are independent; changing likesNum through setLikesNum does not
         * touch likesNumStr, so both need setting to stay consistent.
         */
        private int likesNum;
        private String likesNumStr;
        private int messageId;
        /**
         * replyNum is stored apart from replyList, so it can differ from the number of replies
         * actually held.
         */
        private int replyNum;
        private String userBrief;
        private String userHeadImg;
        private String userId;
        private String userIndustry;
        private String userLevel;
        private String userNickName;
        private String userRegionCity;
        private String userRegionState;
        private String userRemark;
        /**
         * Null until setReplyList is called; holds Reply objects, the sibling inner class of this
         * outer type.
         */
        private List<Reply> replyList;

        public int getCommentId()
        {
            return commentId;
        }

        public String getCommentInfo()
        {
            return commentInfo;
        }

        public long getCreateTime()
        {
            return createTime;
        }

        public String getCreateTimeStr()
        {
            return createTimeStr;
        }

        /**
         * Returns the raw int flag, 0 when never set.
         */
        public int getIsLikes()
        {
            return isLikes;
        }

        public int getIsMe()
        {
            return isMe;
        }

        public boolean getIsVehicleOwner()
        {
            return isVehicleOwner;
        }

        public int getLikesNum()
        {
            return likesNum;
        }

        public String getLikesNumStr()
        {
            return likesNumStr;
        }

        public int getMessageId()
        {
            return messageId;
        }

        public int getReplyNum()
        {
            return replyNum;
        }

        public String getUserBrief()
        {
            return userBrief;
        }

        public String getUserHeadImg()
        {
            return userHeadImg;
        }

        public String getUserId()
        {
            return userId;
        }

        public String getUserIndustry()
        {
            return userIndustry;
        }

        public String getUserLevel()
        {
            return userLevel;
        }

        public String getUserNickName()
        {
            return userNickName;
        }

        public String getUserRegionCity()
        {
            return userRegionCity;
        }

        public String getUserRegionState()
        {
            return userRegionState;
        }

        public String getUserRemark()
        {
            return userRemark;
        }

        /**
         * Returns the stored list itself, so changes made through it are seen by this comment.
         */
        public List<Reply> getReplyList()
        {
            return replyList;
        }

        public void setCommentId(int commentId)
        {
            this.commentId = commentId;
        }

        public void setCommentInfo(String commentInfo)
        {
            this.commentInfo = commentInfo;
        }

        public void setCreateTime(long createTime)
        {
            this.createTime = createTime;
        }

        public void setCreateTimeStr(String createTimeStr)
        {
            this.createTimeStr = createTimeStr;
        }

        public void setIsLikes(int isLikes)
        {
            this.isLikes = isLikes;
        }

        public void setIsMe(int isMe)
        {
            this.isMe = isMe;
        }

        public void setIsVehicleOwner(boolean isVehicleOwner)
        {
            this.isVehicleOwner = isVehicleOwner;
        }

        public void setLikesNum(int likesNum)
        {
            this.likesNum = likesNum;
        }

        public void setLikesNumStr(String likesNumStr)
        {
            this.likesNumStr = likesNumStr;
        }

        public void setMessageId(int messageId)
        {
            this.messageId = messageId;
        }

        public void setReplyNum(int replyNum)
        {
            this.replyNum = replyNum;
        }

        public void setUserBrief(String userBrief)
        {
            this.userBrief = userBrief;
        }

        public void setUserHeadImg(String userHeadImg)
        {
            this.userHeadImg = userHeadImg;
        }

        public void setUserId(String userId)
        {
            this.userId = userId;
        }

        public void setUserIndustry(String userIndustry)
        {
            this.userIndustry = userIndustry;
        }

        public void setUserLevel(String userLevel)
        {
            this.userLevel = userLevel;
        }

        public void setUserNickName(String userNickName)
        {
            this.userNickName = userNickName;
        }

        public void setUserRegionCity(String userRegionCity)
        {
            this.userRegionCity = userRegionCity;
        }

        public void setUserRegionState(String userRegionState)
        {
            this.userRegionState = userRegionState;
        }

        public void setUserRemark(String userRemark)
        {
            this.userRemark = userRemark;
        }

        /**
         * Stores the list by reference without copying or checking its entries.
         */
        public void setReplyList(List<Reply> replyList)
        {
            this.replyList = replyList;
        }


    }

    /**
     * A reply, built as normalComment.new Reply() outside this class; it repeats the author
     * profile fields of Comment and adds the id and nickname of a second user beside the author's
     * own.
     */
    public class Reply
    {
        /**
         * commentId and messageId are plain ints with no link enforced to any Comment object.
         */
        private int commentId;
        /**
         * Same number-and-string split as in Comment: createTime and createTimeStr are set
         * independently.
         */
        private long createTime;
        private String createTimeStr;
        /**
         * isMe is an int here as in Comment, while isVehicleOwner is a boolean.
         */
        private int isMe;
        private boolean isVehicleOwner;
        private int messageId;
        /**
         * replyId is the reply's own int identifier, separate from commentId.
         */
        private int replyId;
        private String replyInfo;
        private String userHeadImg;
        private String userId;
        private String userIndustry;
        private String userNickName;
        private String userRegionCity;
        private String userRegionState;
        private String userRemark;
        /**
         * replyUserId and replyUserNickName form a second identity beside userId and userNickName;
         * the class stores both pairs without relating them.
         */
        private String replyUserId;
        private String replyUserNickName;
        /**
         * userBrief and userLevel match the Comment fields of the same names in type.
         */
        private String userBrief;
        private String userLevel;

        public int getCommentId()
        {
            return commentId;
        }

        public long getCreateTime()
        {
            return createTime;
        }

        public String getCreateTimeStr()
        {
            return createTimeStr;
        }

        public int getIsMe()
        {
            return isMe;
        }

        public boolean getIsVehicleOwner()
        {
            return isVehicleOwner;
        }

        public int getMessageId()
        {
            return messageId;
        }

        public int getReplyId()
        {
            return replyId;
        }

        public String getReplyInfo()
        {
            return replyInfo;
        }

        public String getUserHeadImg()
        {
            return userHeadImg;
        }

        public String getUserId()
        {
            return userId;
        }

        public String getUserIndustry()
        {
            return userIndustry;
        }

        public String getUserNickName()
        {
            return userNickName;
        }

        public String getUserRegionCity()
        {
            return userRegionCity;
        }

        public String getUserRegionState()
        {
            return userRegionState;
        }

        public String getUserRemark()
        {
            return userRemark;
        }

        /**
         * These four accessors return the stored strings, which stay null until their setters run.
         */
        public String getReplyUserId() {
            return replyUserId;
        }

        public String getReplyUserNickName() {
            return replyUserNickName;
        }

        public String getUserBrief() {
            return userBrief;
        }

        public String getUserLevel() {
            return userLevel;
        }

        public void setCommentId(int commentId)
        {
            this.commentId = commentId;
        }

        public void setCreateTime(long createTime)
        {
            this.createTime = createTime;
        }

        public void setCreateTimeStr(String createTimeStr)
        {
            this.createTimeStr = createTimeStr;
        }

        public void setIsMe(int isMe)
        {
            this.isMe = isMe;
        }

        public void setIsVehicleOwner(boolean isVehicleOwner)
        {
            this.isVehicleOwner = isVehicleOwner;
        }

        public void setMessageId(int messageId)
        {
            this.messageId = messageId;
        }

        public void setReplyId(int replyId)
        {
            this.replyId = replyId;
        }

        public void setReplyInfo(String replyInfo)
        {
            this.replyInfo = replyInfo;
        }

        public void setUserHeadImg(String userHeadImg)
        {
            this.userHeadImg = userHeadImg;
        }

        public void setUserId(String userId)
        {
            this.userId = userId;
        }

        public void setUserIndustry(String userIndustry)
        {
            this.userIndustry = userIndustry;
        }

        public void setUserNickName(String userNickName)
        {
            this.userNickName = userNickName;
        }

        public void setUserRegionCity(String userRegionCity)
        {
            this.userRegionCity = userRegionCity;
        }

        public void setUserRegionState(String userRegionState)
        {
            this.userRegionState = userRegionState;
        }

        public void setUserRemark(String userRemark)
        {
            this.userRemark = userRemark;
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

        public void setUserLevel(String userLevel) {
            this.userLevel = userLevel;
        }
    }
}
