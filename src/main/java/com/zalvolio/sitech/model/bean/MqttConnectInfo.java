package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * How to connect to the MQTT broker and which topics to subscribe.
 */
public class MqttConnectInfo implements Serializable {
    private String host;
    private String clientId;
    private String userName;
    private String password;
    private String timestamp;
    private int keepAliveTime;
    private boolean cleanSession;
    private Topic[] topicList;

    public String getHost() { return host; }
    public String getClientId() { return clientId; }
    public String getUserName() { return userName; }
    public String getPassword() { return password; }
    public String getTimestamp() { return timestamp; }
    public int getKeepAliveTime() { return keepAliveTime; }
    public boolean isCleanSession() { return cleanSession; }
    public Topic[] getTopicList() { return topicList; }

    /** A topic to subscribe, with its QoS and the routing id of the messages it carries. */
    public static class Topic implements Serializable {
        private String topic;
        private String iotRoutingId;
        private int qos;

        public String getTopic() { return topic; }
        public String getIotRoutingId() { return iotRoutingId; }
        public int getQos() { return qos; }
    }
}
