// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps.model;

/** A point in the map's coordinates: AMap (GCJ-02) inside mainland China. */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * The values are stored as given, unlike AMap's LatLng, which by default clamps latitude and
     * wraps longitude into range.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
