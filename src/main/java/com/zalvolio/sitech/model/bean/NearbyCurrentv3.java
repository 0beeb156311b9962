/*
 * Lists nearby users under data.records, each with an id, nickname, avatar, street, a double
 * distance and a numeric type. Every field is read-only.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Users near the current position, with their street, one page at a time.
 */
public class NearbyCurrentv3 extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        /**
         * records sits one level below data, so reading the users takes getData().getRecords().
         * Either step can return null before the object is filled.
         */
        private List<Info> records;

        public List<Info> getRecords() { return records; }
    }

    public static class Info implements Serializable {
        private String userId;
        private String nickName;
        private String avatarUrl;
        private String street;
        private double distance;
        private int type;

        public String getUserId() { return userId; }
        public String getNickName() { return nickName; }
        public String getAvatarUrl() { return avatarUrl; }
        public String getStreet() { return street; }
        public double getDistance() { return distance; }
        public int getType() { return type; }
    }
}
