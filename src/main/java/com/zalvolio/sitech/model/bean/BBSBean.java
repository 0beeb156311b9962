/*
 * Carries one forum post or comment: the message fields, counters as ready-to-show strings, the
 * author's profile fields, lists of mentioned users and topics, and reply fields naming the
 * message and user replied to. Setters exist only for the fields that can change after loading,
 * such as like and follow state, two of the counts and the author and reply details. The nested
 * classes are Serializable as well, which serializing the whole bean requires.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A forum post or comment as the forum API returns it, with its author's user fields.
 */
public class BBSBean implements Serializable {
    private int messageId;
    private String messageType;
    private String messageTitle;
    private String messageInfo;
    /**
     * Picture entries of the message as strings; may be null when no pictures came with it.
     */
    private String[] messagePicList;
    /**
     * Raw publish time next to publishTimeStr, the form that is shown.
     */
    private String publishTime;
    private String publishTimeStr;
    private String publishPlace;
    /**
     * Counts are text, not numbers; only likes and comments have setters, so the read count cannot
     * be changed on this bean.
     */
    private String likesNumStr;
    private String commentNumStr;
    private String readNumStr;
    /**
     * A boolean, while the follow state below is an int whose values are not defined here.
     */
    private boolean like;
    private int isFollow;
    private String userId;
    private String userNickName;
    private String userHeadImg;
    private String userLevel;
    private String userBrief;
    private String userIndustry;
    private String userRegionCity;
    private String userRegionState;
    /**
     * Its getter is isVehicleOwner() and it has no setter, unlike the other author fields.
     */
    private boolean isVehicleOwner;
    /**
     * Nested member details; null when the message carries none.
     */
    private MemberInfo memberInfo;
    /**
     * Users mentioned in the message; may be null rather than empty.
     */
    private List<At> atList;
    /**
     * Topics the message is tagged with; may be null rather than empty.
     */
    private List<TopicInfo> topicList;
    /**
     * Defaults to 0 until set, as for any int field.
     */
    private int replyId;
    private String replyInfo;
    private String replyUserId;
    private String replyUserNickName;

    public int getMessageId() { return messageId; }
    public void setMessageId(int messageId) { this.messageId = messageId; }
    public String getMessageType() { return messageType; }
    public void setMessageType(String messageType) { this.messageType = messageType; }
    public String getMessageTitle() { return messageTitle; }
    public String getMessageInfo() { return messageInfo; }
    public String[] getMessagePicList() { return messagePicList; }
    public String getPublishTime() { return publishTime; }
    public String getPublishTimeStr() { return publishTimeStr; }
    public String getPublishPlace() { return publishPlace; }
    public String getLikesNumStr() { return likesNumStr; }
    public void setLikesNumStr(String likesNumStr) { this.likesNumStr = likesNumStr; }
    public String getCommentNumStr() { return commentNumStr; }
    public void setCommentNumStr(String commentNumStr) { this.commentNumStr = commentNumStr; }
    public String getReadNumStr() { return readNumStr; }
    public boolean isLike() { return like; }
    public void setLike(boolean like) { this.like = like; }
    public int getIsFollow() { return isFollow; }
    public void setIsFollow(int isFollow) { this.isFollow = isFollow; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserNickName() { return userNickName; }
    public void setUserNickName(String userNickName) { this.userNickName = userNickName; }
    public String getUserHeadImg() { return userHeadImg; }
    public void setUserHeadImg(String userHeadImg) { this.userHeadImg = userHeadImg; }
    public String getUserLevel() { return userLevel; }
    public void setUserLevel(String userLevel) { this.userLevel = userLevel; }
    public String getUserBrief() { return userBrief; }
    public void setUserBrief(String userBrief) { this.userBrief = userBrief; }
    public String getUserIndustry() { return userIndustry; }
    public String getUserRegionCity() { return userRegionCity; }
    public String getUserRegionState() { return userRegionState; }
    public boolean isVehicleOwner() { return isVehicleOwner; }
    public MemberInfo getMemberInfo() { return memberInfo; }
    public List<At> getAtList() { return atList; }
    public List<TopicInfo> getTopicList() { return topicList; }
    public int getReplyId() { return replyId; }
    public void setReplyId(int replyId) { this.replyId = replyId; }
    public String getReplyInfo() { return replyInfo; }
    public void setReplyInfo(String replyInfo) { this.replyInfo = replyInfo; }
    public String getReplyUserId() { return replyUserId; }
    public void setReplyUserId(String replyUserId) { this.replyUserId = replyUserId; }
    public String getReplyUserNickName() { return replyUserNickName; }
    public void setReplyUserNickName(String replyUserNickName) { this.replyUserNickName = replyUserNickName; }

    /**
     * One mentioned user: their id and the nickname shown for the mention.
     */
    public static class At implements Serializable {
        private String atUserId;
        private String atUserNickName;

        public String getAtUserId() { return atUserId; }
        public String getAtUserNickName() { return atUserNickName; }
    }

    public static class TopicInfo implements Serializable {
        private int topicId;
        private String topicName;

        public int getTopicId() { return topicId; }
        public String getTopicName() { return topicName; }
    }

    /**
     * Member type and level as ints; their meanings are not defined in this class.
     */
    public static class MemberInfo implements Serializable {
        private int memberType;
        private int level;

        public int getMemberType() { return memberType; }
        public int getLevel() { return level; }
    }
}
