/*
 * Flattens a Position into a serializable marker holding a type, a title, a creation time and
 * coordinates; the constructor leaves id unset.
 */
package com.wellelio.nutale.db.entity;

import java.io.Serializable;

public class MyMarker implements Serializable {

    public int type;
    public double longitude;
    public double latitude;
    public String title;
    public String id;
    public long createTime;

    /**
     * position must be non-null, since its createTime, latitude and longitude are read directly.
     */
    public MyMarker(int type, String title, Position position) {
        this.type = type;
        this.title = title;
        this.createTime = position.createTime;
        this.latitude = position.latitude;
        this.longitude = position.longitude;
    }

    /**
     * Builds a new MyLatLng from the stored values with no coordinate conversion.
     */
    public MyLatLng getLatLng() {
        return new MyLatLng(this.latitude, this.longitude);
    }

}
