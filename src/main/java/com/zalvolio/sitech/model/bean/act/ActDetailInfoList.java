/*
 * Holds one block of activity detail content, a text string plus an optional list of pictures.
 * Gson reads lists of these blocks back from JSON in ActBeanOperator, and BBSActCreatBean writes
 * them out through toJson.
 */
package com.zalvolio.sitech.model.bean.act;

import com.zalvolio.sitech.model.bean.PicBean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActDetailInfoList implements Serializable {
    private String detailStr;
    private List<PicBean> fileList;

    public String getDetailStr() {
        return detailStr;
    }

    public void setDetailStr(String detailStr) {
        this.detailStr = detailStr;
    }

    public List<PicBean> getFileList() {
        return fileList;
    }

    public void setFileList(List<PicBean> fileList) {
        this.fileList = fileList;
    }

    /**
     * A null detailStr leaves its key out, because org.json removes a key that is put with null. A
     * null fileList also leaves fileList out, while an empty list gives an empty array.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("detailStr", detailStr);
        if (fileList != null) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < fileList.size(); i++) {
                jsonArray.put(fileList.get(i).toJson());
            }
            jsonObject.put("fileList", jsonArray);
        }
        return jsonObject;
    }
}
