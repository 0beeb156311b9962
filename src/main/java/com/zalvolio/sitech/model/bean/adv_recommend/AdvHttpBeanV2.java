/*
 * Wraps the advert floors of one page under data.floors, a list of AdvBeanV2 kept in the order
 * received.
 */
package com.zalvolio.sitech.model.bean.adv_recommend;

import com.zalvolio.sitech.model.bean.BaseBean;
import java.io.Serializable;
import java.util.List;

/**
 * Advert floors of one page.
 */
public class AdvHttpBeanV2 extends BaseBean implements Serializable {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private List<AdvBeanV2> floors;

        public List<AdvBeanV2> getFloors() { return floors; }
    }
}
