package com.zalvolio.sitech.model.bean;

/**
 * Whether the user owns a car.
 */
public class StatLite extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private boolean master;

        public boolean getMaster() { return master; }
    }
}
