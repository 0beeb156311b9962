package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of forum system messages.
 */
public class MessageList4BBSBean extends BaseBean {
    public Data data;

    public static class Data implements Serializable {
        public List<MsgItemBean> list;
    }

    public static class MsgItemBean implements Serializable {
        private String id;

        public String getId() { return id; }
    }
}
