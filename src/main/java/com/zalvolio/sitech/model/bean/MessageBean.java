package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Message box entries of the user.
 */
public class MessageBean extends BaseBean {
    public List<MessageBoxBean> data;

    public static class MessageBoxBean implements Serializable {
        private String type;

        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
    }
}
