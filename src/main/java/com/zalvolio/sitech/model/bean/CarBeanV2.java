package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * The current car as the vehicle API returns it now: CarBeanV1 plus dealer sales data, role, the
 * recommended AC mode and model flags.
 */
public class CarBeanV2 extends CarBeanV1 {
    private String role;
    private String recommendAcMode;
    private boolean aevs;
    private boolean dev400;
    private DmsSalesDTO dmsSales;

    public String getRole() { return role; }
    public String getRecommendAcMode() { return recommendAcMode; }
    public boolean isAevs() { return aevs; }
    public boolean isDev400() { return dev400; }
    public DmsSalesDTO getDmsSales() { return dmsSales; }

    public static class DmsSalesDTO implements Serializable {
        private String licenseNo;

        public String getLicenseNo() { return licenseNo; }
    }
}
