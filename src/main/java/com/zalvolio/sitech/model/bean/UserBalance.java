/*
 * Gives the user's e-money balance under data as a double, which defaults to 0 when absent.
 */
package com.zalvolio.sitech.model.bean;

/**
 * The user's e-money balance.
 */
public class UserBalance extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private double balance;

        public double getBalance() { return balance; }
    }
}
