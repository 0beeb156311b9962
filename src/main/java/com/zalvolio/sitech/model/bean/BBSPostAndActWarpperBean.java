package com.zalvolio.sitech.model.bean;

import java.util.List;

/**
 * One entry of the recommended list: a post (sourceType 1) or an activity, with the post fields of BBSBean.
 */
public class BBSPostAndActWarpperBean extends BBSBean {
    private int sourceType;
    private int sourceId;
    private String sourceInfo;
    private int level;
    private List<PicBean> messageFileList;

    public int getSourceType() { return sourceType; }
    public int getSourceId() { return sourceId; }
    public String getSourceInfo() { return sourceInfo; }
    public int getLevel() { return level; }
    public List<PicBean> getMessageFileList() { return messageFileList; }
}
