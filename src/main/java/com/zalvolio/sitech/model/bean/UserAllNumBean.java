/*
 * Holds one response with a code, a message and a nested Data record of a user's counts and
 * profile fields. The class only stores values and does no checking or conversion. Each getter
 * returns its field as set, so an unset String reads as null and an unset int or boolean reads as
 * 0 or false. Data is an inner class, so each Data instance belongs to an enclosing UserAllNumBean
 * instance.
 */
package com.zalvolio.sitech.model.bean;

/**
 * @desc : 用户各种数据数量聚合接口
 */
public class UserAllNumBean {
    /**
     * The response code is kept as a String, so callers compare it as text rather than as a
     * number.
     */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 说明
     */
    private String message;

    /**
     * Declared after the accessors that use it; the order of fields inside a Java class does not
     * affect this.
     */
    private Data data;

    /**
     * Non-static inner class, so creating one with new needs an outer instance, as in outer.new
     * Data().
     */
    public class Data {
        /**
         * Each count below is a String, so a caller must parse it before doing arithmetic; null
         * here means the value was never set.
         */
        private String followerNum;
        private String favoriteNum;
        private String likesNum;
        private String messageNum;
        private String fansNum;
        private String signActivityNum;
        private String publishActivityNum;
        /**
         * The only int field in Data; it stays 0 when unset, so a real 0 cannot be told apart from
         * a missing value.
         */
        private int status;
        private String userId;
        private String userLevel;
        private String userNickName;
        private String userRegionState;
        private String userRegionCity;
        private String userIndustry;
        private String userBrief;
        private String userHeadImg;

        public String getUserRemark() {
            return userRemark;
        }

        public void setUserRemark(String userRemark) {
            this.userRemark = userRemark;
        }

        /**
         * Declared between its accessors and the other fields; where it sits has no effect on
         * behaviour.
         */
        private String userRemark;
        /**
         * The field is named isFollow, but its accessors are isFollow() and setFollow(), so
         * bean-style introspection sees a property called follow.
         */
        private boolean isFollow;
        private boolean isVehicleOwner;
        private boolean black;

        public boolean isFollow() {
            return isFollow;
        }

        public void setFollow(boolean follow) {
            isFollow = follow;
        }

        public String getFollowerNum() {
            return followerNum;
        }

        public void setFollowerNum(String followerNum) {
            this.followerNum = followerNum;
        }

        public String getFavoriteNum() {
            return favoriteNum;
        }

        public void setFavoriteNum(String favoriteNum) {
            this.favoriteNum = favoriteNum;
        }

        public String getLikesNum() {
            return likesNum;
        }

        public void setLikesNum(String likesNum) {
            this.likesNum = likesNum;
        }

        public String getMessageNum() {
            return messageNum;
        }

        public void setMessageNum(String messageNum) {
            this.messageNum = messageNum;
        }

        public String getFansNum() {
            return fansNum;
        }

        public void setFansNum(String fansNum) {
            this.fansNum = fansNum;
        }

        public String getSignActivityNum() {
            return signActivityNum;
        }

        public void setSignActivityNum(String signActivityNum) {
            this.signActivityNum = signActivityNum;
        }

        public String getPublishActivityNum() {
            return publishActivityNum;
        }

        public void setPublishActivityNum(String publishActivityNum) {
            this.publishActivityNum = publishActivityNum;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserLevel() {
            return userLevel;
        }

        public void setUserLevel(String userLevel) {
            this.userLevel = userLevel;
        }

        public String getUserNickName() {
            return userNickName;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }

        public String getUserRegionState() {
            return userRegionState;
        }

        public void setUserRegionState(String userRegionState) {
            this.userRegionState = userRegionState;
        }

        public String getUserRegionCity() {
            return userRegionCity;
        }

        public void setUserRegionCity(String userRegionCity) {
            this.userRegionCity = userRegionCity;
        }

        public String getUserIndustry() {
            return userIndustry;
        }

        public void setUserIndustry(String userIndustry) {
            this.userIndustry = userIndustry;
        }

        public String getUserBrief() {
            return userBrief;
        }

        public void setUserBrief(String userBrief) {
            this.userBrief = userBrief;
        }

        public String getUserHeadImg() {
            return userHeadImg;
        }

        public void setUserHeadImg(String userHeadImg) {
            this.userHeadImg = userHeadImg;
        }

        /**
         * Named getIsVehicleOwner rather than isVehicleOwner, so bean-style tools see a property
         * called isVehicleOwner, unlike the follow property above.
         */
        public boolean getIsVehicleOwner() {
            return isVehicleOwner;
        }

        public void setIsVehicleOwner(boolean isVehicleOwner) {
            this.isVehicleOwner = isVehicleOwner;
        }
        /**
         * This boolean is read through a get prefix, so bean-style tools see a property called
         * black, which defaults to false.
         */
        public boolean getBlack() {
            return black;
        }

        public void setBlack(boolean black) {
            this.black = black;
        }
    }

}
