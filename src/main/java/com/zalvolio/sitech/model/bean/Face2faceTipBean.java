/*
 * Pairs a type string with a list of Face2faceBean.ForumFaceUser entries, both null until set.
 * Java serialization needs that list and its elements to be Serializable too.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

public class Face2faceTipBean implements Serializable {
    private String type;

    private List<Face2faceBean.ForumFaceUser> waitUserInfo;

    public String getType() {
        return type;
    }

    public List<Face2faceBean.ForumFaceUser> getWaitUserInfo() {
        return waitUserInfo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWaitUserInfo(List<Face2faceBean.ForumFaceUser> waitUserInfo) {
        this.waitUserInfo = waitUserInfo;
    }
}
