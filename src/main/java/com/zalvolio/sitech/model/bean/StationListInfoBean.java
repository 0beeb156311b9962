/*
 * Groups service stations under one province, pairing the province id and name with its
 * ServiceStationBean list. ServiceStation returns one of these per province.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The service stations of one province.
 */
public class StationListInfoBean implements Serializable {
    private String provinceId;
    private String provinceName;
    private List<ServiceStationBean> serviceStationList;

    public String getProvinceId() { return provinceId; }
    public String getProvinceName() { return provinceName; }
    public List<ServiceStationBean> getServiceStationList() { return serviceStationList; }
}
