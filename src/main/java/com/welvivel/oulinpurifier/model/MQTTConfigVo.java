package com.welvivel.oulinpurifier.model;

/**
 * The MQTT broker settings from the login reply, stored as JSON under "MQTTConfig".
 */
public class MQTTConfigVo {
    private String prefix;//协议 如 ssl
    private String server;
    private int sslport;
    private String clientid;
    private String salt;

    public String getPrefix() {
        return prefix;
    }

    public String getServer() {
        return server;
    }

    public int getSslport() {
        return sslport;
    }

    public String getClientid() {
        return clientid;
    }

    public String getSalt() {
        return salt;
    }
}
