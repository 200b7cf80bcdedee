// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.services.geocoder;

import java.util.List;

/**
 * The result of forward geocoding, which the app never asks for: the class is here for the
 * listener that names it.
 */
public class GeocodeResult {

    private final List<GeocodeAddress> addresses;

    GeocodeResult(List<GeocodeAddress> addresses) {
        this.addresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
