/*
 * Holds a points total as a String; with no setter, Java code outside the class can only read it.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

public class TotalPointsBean implements Serializable {

    /**
     * integral : 10
     */

    private String integral;

    public String getIntegral() {
        return integral;
    }

}
