/*
 * Pairs one service station with the id and name of its province, so stations can be listed by
 * province. All three fields are set through setters and start null.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * A service station with its province, for the grouped station list.
 */
public class BeanServiceGroup implements Serializable {
    private String provinceId;
    private String provinceName;
    /**
     * The station itself; the province fields beside it carry what the grouping needs.
     */
    private ServiceStationBean serviceStationBean;

    public String getProvinceId() { return provinceId; }
    public void setProvinceId(String provinceId) { this.provinceId = provinceId; }
    public String getProvinceName() { return provinceName; }
    public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
    public ServiceStationBean getServiceStationBean() { return serviceStationBean; }
    public void setServiceStationBean(ServiceStationBean serviceStationBean) { this.serviceStationBean = serviceStationBean; }
}
