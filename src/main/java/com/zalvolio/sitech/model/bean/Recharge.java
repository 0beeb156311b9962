package com.zalvolio.sitech.model.bean;

/**
 * Result of exchanging e-money.
 */
public class Recharge extends BaseBean {
}
