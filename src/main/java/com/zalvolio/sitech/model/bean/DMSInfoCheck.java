package com.zalvolio.sitech.model.bean;

/**
 * Result of a dealer (DMS) information check.
 */
public class DMSInfoCheck extends BaseBean {
}
