package com.wellelio.nutale.location;

import android.content.Context;

public class LocationUtils {

    public static boolean isInChina(double latitude, double longitude) {
        boolean result = false;
        // A cheap bounding box comes first; only points inside it reach the AMap check, and all
        // others give false.
        if (longitude > 72.004 && longitude < 137.8347 && latitude > 0.8293 && latitude < 55.8271) {
            result = com.amap.api.maps.CoordinateConverter.isAMapDataAvailable(latitude, longitude);
        }
        return result;
    }

    public static boolean isLocationEnabled(Context context) {
        return false;
    }

}
