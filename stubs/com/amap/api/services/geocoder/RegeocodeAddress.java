// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {

    private final String formatAddress;

    /**
     * @param address what Android's Geocoder found, or null when it found nothing: as with AMap,
     *                a point without an address still succeeds, with an empty address
     */
    RegeocodeAddress(Address address) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; address != null && i <= address.getMaxAddressLineIndex(); i++) {
            if (lines.length() > 0) lines.append(", ");
            lines.append(address.getAddressLine(i));
        }
        formatAddress = lines.toString();
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
