// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.trace;

/**
 * Only latitude and longitude are kept; AMap's TraceLocation also carries speed, bearing and time.
 */
public class TraceLocation {

    double latitude;
    double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
