// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * A forward-geocoding hit. The app never asks for forward geocoding, so the stand-in makes none;
 * the class is here for the listener that names it.
 */
public class GeocodeAddress {

    private final LatLonPoint latLonPoint;
    private final String formatAddress;

    GeocodeAddress(LatLonPoint latLonPoint, String formatAddress) {
        this.latLonPoint = latLonPoint;
        this.formatAddress = formatAddress;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
