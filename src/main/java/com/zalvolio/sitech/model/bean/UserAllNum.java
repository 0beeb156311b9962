/*
 * Models a user profile response: a string code and message beside a Data object holding counts,
 * profile text, a status int, a vehicle-owner flag and an optional MemberInfo. MemberInfo and Data
 * are non-static inner classes, so direct construction needs a UserAllNum instance, as in
 * outer.new Data(), and only MemberInfo implements Serializable. Every field is plain storage with
 * a getter and setter, and no method derives, formats or checks a value.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

public class UserAllNum {
    /**
     * A String, so compare it with equals rather than as a number.
     */
    private String code;
    private String message;
    private Data data;

    /**
     * Holds one club membership; its five sample keys are followed by a userId that the sample
     * does not show.
     */
    public class MemberInfo implements Serializable {


        /**
         * clubId : 4
         * clubName : 搜车帮助中心
         * level : 1
         * memberName : 热心群众
         * memberType : 4
         */

        private int clubId;
        private String clubName;
        private int level;
        private String memberName;
        private int memberType;
        /**
         * Separate from Data.userId; nothing here keeps the two equal.
         */
        private String userId;

        public int getClubId() {
            return clubId;
        }

        public String getClubName() {
            return clubName;
        }

        public int getLevel() {
            return level;
        }

        public String getMemberName() {
            return memberName;
        }

        public int getMemberType() {
            return memberType;
        }

        public String getUserId() {
            return userId;
        }

        public void setClubId(int clubId) {
            this.clubId = clubId;
        }

        public void setClubName(String clubName) {
            this.clubName = clubName;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public void setMemberType(int memberType) {
            this.memberType = memberType;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    public class Data {
        /**
         * fansNum, followerNum, likesNum and messageNum are Strings, so sorting or adding them
         * needs parsing, and nothing here checks that they are numeric.
         */
        private String fansNum;
        private String followerNum;
        /**
         * Because the field is named isVehicleOwner, its accessors are getIsVehicleOwner and
         * setIsVehicleOwner rather than the usual isVehicleOwner and setVehicleOwner, so rename
         * both together with the field.
         */
        private boolean isVehicleOwner;
        private String likesNum;
        /**
         * Null until setMemberInfo runs, so callers must check it before reading membership
         * fields.
         */
        private MemberInfo memberInfo;
        private String messageNum;
        /**
         * A plain int with no mapping here; it reads 0 until set.
         */
        private int status;
        private String userBrief;
        /**
         * Stored as given; nothing here loads or checks the image reference.
         */
        private String userHeadImg;
        private String userId;
        private String userIndustry;
        /**
         * userLevel is a String, unlike MemberInfo.level, which is an int.
         */
        private String userLevel;
        private String userNickName;
        /**
         * Region city and state are separate Strings; nothing here checks that they belong
         * together.
         */
        private String userRegionCity;
        private String userRegionState;
        private String userRemark;

        public String getFansNum() {
            return fansNum;
        }

        public String getFollowerNum() {
            return followerNum;
        }

        public boolean getIsVehicleOwner() {
            return isVehicleOwner;
        }

        public String getLikesNum() {
            return likesNum;
        }

        public MemberInfo getMemberInfo() {
            return memberInfo;
        }

        public String getMessageNum() {
            return messageNum;
        }

        public int getStatus() {
            return status;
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

        public String getUserIndustry() {
            return userIndustry;
        }

        public String getUserLevel() {
            return userLevel;
        }

        public String getUserNickName() {
            return userNickName;
        }

        public String getUserRegionCity() {
            return userRegionCity;
        }

        public String getUserRegionState() {
            return userRegionState;
        }

        public String getUserRemark() {
            return userRemark;
        }

        public void setFansNum(String fansNum) {
            this.fansNum = fansNum;
        }

        public void setFollowerNum(String followerNum) {
            this.followerNum = followerNum;
        }

        public void setIsVehicleOwner(boolean isVehicleOwner) {
            this.isVehicleOwner = isVehicleOwner;
        }

        public void setLikesNum(String likesNum) {
            this.likesNum = likesNum;
        }

        public void setMemberInfo(MemberInfo memberInfo) {
            this.memberInfo = memberInfo;
        }

        public void setMessageNum(String messageNum) {
            this.messageNum = messageNum;
        }

        public void setStatus(int status) {
            this.status = status;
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

        public void setUserIndustry(String userIndustry) {
            this.userIndustry = userIndustry;
        }

        public void setUserLevel(String userLevel) {
            this.userLevel = userLevel;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }

        public void setUserRegionCity(String userRegionCity) {
            this.userRegionCity = userRegionCity;
        }

        public void setUserRegionState(String userRegionState) {
            this.userRegionState = userRegionState;
        }

        public void setUserRemark(String userRemark) {
            this.userRemark = userRemark;
        }
    }

    public String getCode() {
        return code;
    }

    /**
     * Null until setData runs, so callers must check it before reading profile fields.
     */
    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
