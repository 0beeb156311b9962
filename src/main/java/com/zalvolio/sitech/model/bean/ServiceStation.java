package com.zalvolio.sitech.model.bean;

import java.util.List;

/**
 * Service stations grouped by province.
 */
public class ServiceStation extends BaseBean {
    private List<StationListInfoBean> data;

    public List<StationListInfoBean> getData() { return data; }
}
