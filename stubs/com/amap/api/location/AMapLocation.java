// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.maps.CoordinateConverter;

/**
 * A fix in AMap (GCJ-02) coordinates inside mainland China, GPS coordinates elsewhere. A failed
 * fix is at 0,0.
 */
public class AMapLocation extends Location {

    /**
     * There is no getErrorCode here, unlike the real AMapLocation.
     */
    private final String city;

    AMapLocation(Location fix, String city) {
        super(fix);
        double[] amap = CoordinateConverter.wgs84ToGcj02(fix.getLatitude(), fix.getLongitude());
        setLatitude(amap[0]);
        setLongitude(amap[1]);
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
