package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the recommended forum list.
 */
public class BBSRecommendListBean implements Serializable {
    private List<BBSPostAndActWarpperBean> result;

    public List<BBSPostAndActWarpperBean> getResult() { return result; }
}
