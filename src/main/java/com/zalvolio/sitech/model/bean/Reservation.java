package com.zalvolio.sitech.model.bean;

/**
 * Result of reserving a charger.
 */
public class Reservation extends BaseBean {
    private String reservationNumber;

    public String getReservationNumber() { return reservationNumber; }
}
