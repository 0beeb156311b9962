package com.zalvolio.sitech.model.bean;

/**
 * Server time and salt used to sign requests.
 */
public class ServiceTimestampBean extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private String timestamp;
        private String salt;

        public String getTimestamp() { return timestamp; }
        public String getSalt() { return salt; }
    }
}
