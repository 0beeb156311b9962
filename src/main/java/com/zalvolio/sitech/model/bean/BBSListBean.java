/*
 * Holds a list of BBSBean messages and a message count; the count is set on its own and never
 * computed from the list's size.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

public class BBSListBean implements Serializable {
    private int messageCount;
    private List<BBSBean> messageList;

    public int getMessageCount() {
        return messageCount;
    }

    public List getMessageList() {
        return messageList;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    /**
     * The parameter is a raw List, so element types are not checked here.
     */
    public void setMessageList(List messageList) {
        this.messageList = messageList;
    }
}
