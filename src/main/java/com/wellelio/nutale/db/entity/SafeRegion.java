/*
 * Region with a Gson-mapped identity: uuid, name and status added to the inherited geometry.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SafeRegion extends Region implements Serializable {

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("name")
    public String name;

    @SerializedName("status")
    public int status;

    public SafeRegion() {

    }

    /**
     * Copies only latitude, longitude, address and radius; uuid, name and status stay unset.
     */
    public SafeRegion(Region geoCode) {
        this.latitude = geoCode.latitude;
        this.longitude = geoCode.longitude;
        this.address = geoCode.address;
        this.radius = geoCode.radius;
    }
}
