/*
 * Returns an uploaded video's id and URL under data. Both are strings and are null if absent.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * An uploaded video.
 */
public class UploadVideo extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private String videoId;
        private String videoUrl;

        public String getVideoId() { return videoId; }
        public String getVideoUrl() { return videoUrl; }
    }
}
