/*
 * Stores a latitude and longitude pair and converts it between the coordinate systems of GeoUtils'
 * gcj02ToWgs84 and wgs84ToGcj02. The conversion is applied only where LocationUtils.isInChina
 * returns true for the point.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;
import com.wellelio.nutale.location.LocationUtils;
import com.wellelio.nutale.util.GeoUtils;

import java.io.Serializable;

public class MyLatLng implements Serializable {

    /**
     * Both fields are private with getters only, so the pair does not change after construction.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    public MyLatLng(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    // 需要时高德转gps
    public MyLatLng(boolean needFilter, double lat, double lng) {
        // With needFilter false, or when isInChina is false, the coordinates are stored unchanged.
        // Otherwise the stored pair is index 0 and 1 of the gcj02ToWgs84 result.
        if (needFilter && LocationUtils.isInChina(lat, lng)) {
            double[] wgs84 = GeoUtils.gcj02ToWgs84(lat, lng);
            latitude = wgs84[0];
            longitude = wgs84[1];
        } else {
            this.latitude = lat;
            this.longitude = lng;
        }
    }

    public double getLat() {
        return latitude;
    }

    public double getLng() {
        return longitude;
    }

    // gps转高德
    public MyLatLng latLng2Map() {
        double lat;
        double lng;
        // The region test uses the stored coordinates, and the result is a new object, leaving
        // this one unchanged.
        if (LocationUtils.isInChina(latitude, longitude)) {
            double[] gcj02 = GeoUtils.wgs84ToGcj02(latitude, longitude);
            lat = gcj02[0];
            lng = gcj02[1];
        } else {
            lat = latitude;
            lng = longitude;
        }

        return new MyLatLng(lat, lng);
    }

}
