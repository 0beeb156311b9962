package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;
import common.StringUtils;

/**
 * A picture or video of a post or activity. fileUrlUploadTemp holds the URL after upload.
 */
public class PicBean implements Serializable {
    private String fileUrl;
    private String fileUrlUploadTemp;
    // a picture unless set: the activity cover is uploaded without a type
    private int fileType = 1;
    private double w;
    private double h;
    private int sort;

    public String getFileUrl() { return fileUrl; }
    public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
    public void setFileUrlUploadTemp(String fileUrlUploadTemp) { this.fileUrlUploadTemp = fileUrlUploadTemp; }
    public int getFileType() { return fileType; }
    public void setFileType(int fileType) { this.fileType = fileType; }
    public double getW() { return w; }
    public void setW(double w) { this.w = w; }
    public double getH() { return h; }
    public void setH(double h) { this.h = h; }
    public void setSort(int sort) { this.sort = sort; }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // After an upload the server URL replaces the local path.
        json.put("fileUrl", StringUtils.isEmpty(fileUrlUploadTemp) ? fileUrl : fileUrlUploadTemp);
        json.put("fileType", fileType);
        json.put("w", w);
        json.put("h", h);
        json.put("sort", sort);
        return json;
    }
}
