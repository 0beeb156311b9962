package com.zalvolio.sitech.model.bean;

/**
 * Result of reporting a charger fault.
 */
public class FaultResult extends BaseBean {
}
