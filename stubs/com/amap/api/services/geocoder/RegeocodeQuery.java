// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;
    final String latLonType;

    /**
     * @param radius search radius in metres; Android's Geocoder takes none, so it is not used
     * @param latLonType GeocodeSearch.GPS or GeocodeSearch.AMAP: the datum of the point
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.latLonType = latLonType;
    }
}
