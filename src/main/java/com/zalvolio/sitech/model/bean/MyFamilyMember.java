package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Members of the user's family network.
 */
public class MyFamilyMember extends BaseBean {
    private List<Data> data;

    public List<Data> getData() { return data; }

    public static class Data implements Serializable {
        private String userId;

        public String getUserId() { return userId; }
    }
}
