package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A circle on the map: centre, address and radius in metres. Base of SafeRegion.
 */
public class Region implements Serializable {

    @SerializedName("address")
    public String address;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("radius")
    public int radius;

    public MyLatLng getLatLng() {
        return new MyLatLng(latitude, longitude);
    }

    public boolean isValid() {
        return latitude != 0 && longitude != 0 && radius > 0;
    }
}
