package com.zalvolio.sitech.model.bean.act;

import java.io.Serializable;

/**
 * One item of an activity's content: text or an image URL, tagged with a BBSActTypes.ActContentTypes type.
 */
public class ActContentBean implements Serializable {
    private String content;
    private int type;
    private int imageType;

    public ActContentBean(String content, int type) {
        this.content = content;
        this.type = type;
    }

    public ActContentBean(String content, int type, int imageType) {
        this.content = content;
        this.type = type;
        this.imageType = imageType;
    }

    public String getContent() { return content; }
    public int getType() { return type; }
    public int getImageType() { return imageType; }
}
