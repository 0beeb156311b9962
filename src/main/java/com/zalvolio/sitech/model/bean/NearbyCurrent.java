/*
 * Lists nearby users directly in data, each with an id, nickname, avatar, a double distance and a
 * numeric type. Unlike NearbyCurrentv3, it has no street field and no records wrapper.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Users near the current position.
 */
public class NearbyCurrent extends BaseBean {
    private List<Info> data;

    public List<Info> getData() { return data; }

    public static class Info implements Serializable {
        private String userId;
        private String nickName;
        private String avatarUrl;
        private double distance;
        private int type;

        public String getUserId() { return userId; }
        public String getNickName() { return nickName; }
        public String getAvatarUrl() { return avatarUrl; }
        public double getDistance() { return distance; }
        public int getType() { return type; }
    }
}
