/*
 * Replaces Android's Geocoder in tests with lookups over one static list of places. Coordinate
 * lookups match by closeness and name lookups match by a case-insensitive substring of the name,
 * both in list order.
 */
package com.wellelio.nutale;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Android's Geocoder for tests (list it in @Config(shadows = ...)): Robolectric's keeps its answers
 * per instance, but the app and the AMap stand-in make a new Geocoder for each lookup. This one
 * answers from the known places a test puts in {@link #places}: for a point, those within about
 * 300 m of it; for a name, those whose name contains it.
 */
@Implements(Geocoder.class)
public class FakeGeocoder {

    /**
     * The list is static, so every Geocoder instance sees the same places, and entries stay until
     * a test changes the list.
     */
    public static final List<Address> places = new ArrayList<>();

    /**
     * Builds the Address that tests add to places, with its name as the feature name and one
     * address line.
     */
    public static Address place(String name, String addressLine, double latitude, double longitude) {
        Address place = new Address(Locale.US);
        place.setFeatureName(name);
        place.setAddressLine(0, addressLine);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        return place;
    }

    @Implementation
    protected static boolean isPresent() {
        // Always reports geocoding as available.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            // Each axis is checked on its own, so a match lies in a square 0.003 degrees on each
            // side of the point. Results follow list order, and the list stops growing at
            // maxResults; a maxResults of 0 returns an empty list.
            if (found.size() < maxResults && Math.abs(place.getLatitude() - latitude) < 0.003
                    && Math.abs(place.getLongitude() - longitude) < 0.003) {
                found.add(place);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            if (found.size() < maxResults
                    && place.getFeatureName().toLowerCase(Locale.US).contains(locationName.toLowerCase(Locale.US))) {
                found.add(place);
            }
        }
        return found;
    }
}
