package io.fogcloud.sdk.easylink.helper;

/**
 * Stand-in for the EasyLink SDK's parameters (see io.fogcloud.sdk.easylink.api.EasylinkP2P).
 */
public class EasyLinkParams {
    public String ssid;
    public String password;
    /** How long to wait for the device's reply, in ms. */
    public int runSecond;
    public int sleeptime;
}
