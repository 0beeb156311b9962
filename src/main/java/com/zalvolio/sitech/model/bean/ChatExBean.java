/*
 * Describes one row of a conversation list, which is either a chat or a system notice. itemType
 * says which and defaults to TYPE_CHAT. The chat side is held as a NetEase IM RecentContact plus
 * an IMConvsInfoEx, and the system side as a message DetailsBean. Nothing ties itemType to which
 * object is filled, so a reader must check for null.
 */
package com.zalvolio.sitech.model.bean;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.Serializable;
import java.util.List;

public class ChatExBean implements Serializable {

    /**
     * Row kinds stored in itemType; setItemType accepts any other int unchanged.
     */
    public static final int TYPE_SYS = 1001;
    public static final int TYPE_CHAT = 1002;

    private int itemType = TYPE_CHAT;

    // 头像
    @Deprecated
    private List<String> icon;
    // 会话名
    @Deprecated
    private String name;
    // 是否置顶
    private boolean top;
    // 是否免打扰
    @Deprecated
    private boolean notRemind;
    // 会话1v1的用户等级
    @Deprecated
    private String userlevel;
    // 会话消息
    private IMConvsInfoEx infoEx;
    // 会话消息
    private RecentContact nimConvs;
    // 系统消息
    private MessageBean.MessageBoxBean.DetailsBean systemMessage;

    /**
     * The deprecation marks sit on the fields only. These accessors carry none, so callers that
     * use them get no deprecation warning.
     */
    public List<String> getIcon() {
        return icon;
    }

    public IMConvsInfoEx getInfoEx() {
        return infoEx;
    }

    public int getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public RecentContact getNimConvs() {
        return nimConvs;
    }

    public MessageBean.MessageBoxBean.DetailsBean getSystemMessage() {
        return systemMessage;
    }

    public String getUserlevel() {
        return userlevel;
    }

    public boolean isNotRemind() {
        return notRemind;
    }

    /**
     * top is a plain field, separate from infoEx and nimConvs, and setting it changes neither of
     * them.
     */
    public boolean isTop() {
        return top;
    }

    public void setIcon(List<String> icon) {
        this.icon = icon;
    }

    public void setInfoEx(IMConvsInfoEx setTopInfo) {
        this.infoEx = setTopInfo;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNimConvs(RecentContact nimConvs) {
        this.nimConvs = nimConvs;
    }

    public void setNotRemind(boolean notRemind) {
        this.notRemind = notRemind;
    }

    public void setSystemMessage(MessageBean.MessageBoxBean.DetailsBean systemMessage) {
        this.systemMessage = systemMessage;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setUserlevel(String userlevel) {
        this.userlevel = userlevel;
    }
}
