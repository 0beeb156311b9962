/*
 * Carries a message's app path, web URL, int type code and title, each stored and returned as
 * given.
 */
package com.zalvolio.sitech.model.bean;

public class UMCustom {


    /**
     * appPath : Fzjz/Home
     * webUrl : Fzjz/Home
     * msgType : 1
     * msgTitle : xxxxxxxxxxxxxxxx
     */

    private String appPath; // app地址
    private String webUrl; // 网页地址
    /**
     * No method checks msgType against which paths are actually set, so readers must branch on it
     * and still guard against null paths.
     */
    private int msgType; // 消息类型1有的apppath,webUrl都有2只有webUrl3的都没有
    private String msgTitle; // 消息标题就是内容

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getAppPath() {
        return appPath;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getMsgTitle() {
        return msgTitle;
    }
}
