package com.wellelio.nutale.location;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.amap.api.services.geocoder.RegeocodeAddress;

import java.util.Locale;

/**
 * A point and the address found for it, by AMap inside China or by the platform Geocoder.
 */
public class LocationInfo {
    public final double latitude;
    public final double longitude;
    private final String address;

    public LocationInfo(double lat, double lng, RegeocodeAddress regeocodeAddress) {
        this(lat, lng, regeocodeAddress.getFormatAddress());
    }

    public LocationInfo(double lat, double lng, Address androidAddress) {
        this(lat, lng, joinLines(androidAddress));
    }

    private LocationInfo(double lat, double lng, String address) {
        latitude = lat;
        longitude = lng;
        this.address = address;
    }

    private static String joinLines(Address androidAddress) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= androidAddress.getMaxAddressLineIndex(); i++) {
            lines.append(i > 0 ? ", " : "").append(androidAddress.getAddressLine(i));
        }
        return lines.toString();
    }

    /**
     * The address to show; the coordinates when the lookup gave no text.
     */
    public String getAddress(Context context) {
        return TextUtils.isEmpty(address)
                ? String.format(Locale.US, "%.6f, %.6f", latitude, longitude) : address;
    }

    @Override
    public String toString() {
        return "LocationInfo{" + latitude + ", " + longitude + ", " + address + "}";
    }
}
