package com.zalvolio.sitech.model.bean;

/**
 * Result of a code check.
 */
public class CheckValidate extends BaseBean {
}
