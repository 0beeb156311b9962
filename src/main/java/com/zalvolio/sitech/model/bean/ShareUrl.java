/*
 * Carries what a share needs under data: the link, a title, a remark used as the text and a
 * thumbnail URL.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * A page to share: link, title, text and thumbnail.
 */
public class ShareUrl extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        /**
         * All four fields are strings and are null when the response leaves them out.
         */
        private String shareUrl;
        private String title;
        private String remark;
        private String thumbnailUrl;

        public String getShareUrl() { return shareUrl; }
        public String getTitle() { return title; }
        public String getRemark() { return remark; }
        public String getThumbnailUrl() { return thumbnailUrl; }
    }
}
