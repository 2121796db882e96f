/*
 * Reports whether location is on by checking the GPS and network providers; either one enabled
 * returns true.
 */
package com.welvivel.oulinpurifier.util;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtils {

    /**
     * GPS或网络定位任一打开即为打开
     */
    public static boolean isOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
