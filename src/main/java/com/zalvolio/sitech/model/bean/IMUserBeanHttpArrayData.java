package com.zalvolio.sitech.model.bean;

import java.util.List;

/**
 * Response carrying a list of chat users.
 */
public class IMUserBeanHttpArrayData extends BaseBean {
    private List<IMUserBean> data;

    public List<IMUserBean> getData() { return data; }
}
