package com.zalvolio.sitech.model.bean;

import com.zalvolio.sitech.util.GsonUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Extra information of a chat user or conversation: membership, level and pinned conversations.
 */
public class IMConvsInfoEx implements Serializable {
    private int memberType;
    private int memberLevel;
    private String userLevel;
    private List<TopBean> top;

    public int getMemberType() { return memberType; }
    public int getMemberLevel() { return memberLevel; }
    public String getUserLevel() { return userLevel; }
    public List<TopBean> getTop() { return top; }

    public static IMConvsInfoEx getFromStr(String json) {
        return GsonUtils.fromJson(json, IMConvsInfoEx.class);
    }

    /**
     * Pins or unpins a session: any entry for it is removed, then one is added when isTop.
     */
    public void setConvTop(String sessionId, boolean isTop) {
        if (top == null) {
            top = new ArrayList<>();
        }
        for (Iterator<TopBean> it = top.iterator(); it.hasNext(); ) {
            if (sessionId.equals(it.next().sessionId)) {
                it.remove();
            }
        }
        if (isTop) {
            TopBean bean = new TopBean();
            bean.sessionId = sessionId;
            top.add(bean);
        }
    }

    public static class TopBean implements Serializable {
        private String sessionId;

        public String getSessionId() { return sessionId; }
    }
}
