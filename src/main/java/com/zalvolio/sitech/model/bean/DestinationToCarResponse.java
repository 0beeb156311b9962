package com.zalvolio.sitech.model.bean;

/**
 * Result of sending a destination to the car.
 */
public class DestinationToCarResponse extends BaseBean {
}
