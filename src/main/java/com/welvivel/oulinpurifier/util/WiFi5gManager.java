/*
 * Returns the SSID of the current Wi-Fi connection, without its surrounding quotes.
 */
package com.welvivel.oulinpurifier.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WiFi5gManager {

    /**
     * 当前连接的WiFi名，去掉两端的引号
     */
    public static String getWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // The length check stops a lone quote from reaching substring(1, 0), which would throw.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
