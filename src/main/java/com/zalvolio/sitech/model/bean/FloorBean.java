/*
 * Wraps one AdvBeanV2 under ExampleBaseBean. floor stays null until setFloor stores the given
 * reference.
 */
package com.zalvolio.sitech.model.bean;

import com.zalvolio.sitech.model.bean.adv_recommend.AdvBeanV2;

public class FloorBean extends ExampleBaseBean {

    private AdvBeanV2 floor;


    public AdvBeanV2 getFloor() {
        return floor;
    }

    public void setFloor(AdvBeanV2 floor) {
        this.floor = floor;
    }

}
