// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileAttachment implements MsgAttachment {
    private final String path;
    private final long size;
    private final String fileName;
    private String url;

    public FileAttachment(File file) {
        path = file.getPath();
        size = file.length();
        fileName = file.getName();
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtension() {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    protected Map<String, Object> values(boolean send) {
        Map<String, Object> v = new HashMap<>();
        if (!send) {
            v.put("path", path);
        }
        v.put("name", fileName);
        v.put("size", size);
        v.put("ext", getExtension());
        v.put("url", url);
        return v;
    }

    @Override
    public String toJson(boolean send) {
        return new JSONObject(values(send)).toString();
    }
}
