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

        public String getUserId() { return userId; }
    }
}
