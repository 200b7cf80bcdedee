/*
 * Places each search result on an AMap map as a marker titled with its name, then moves the camera
 * so the results are in view. Both addToMap and zoomToSpan only read the list and turn each item's
 * LatLonPoint into a map LatLng through toLatLng, so they can be called in either order.
 */
package com.wellelio.nutale.ui.widget;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Draws the results of a place search as default markers and fits the camera to them.
 */
public class PoiMarkerOverlay {

    private AMap aMap;
    private List<PoiItem> pois;

    public PoiMarkerOverlay(AMap aMap, List<PoiItem> pois) {
        this.aMap = aMap;
        this.pois = pois;
    }

    public void addToMap() {
        for (PoiItem poi : pois) {
            // Every result gets the same default marker with hue 0, so all markers look alike.
            aMap.addMarker(new MarkerOptions()
                    .position(toLatLng(poi))
                    .title(poi.getTitle())
                    .icon(BitmapDescriptorFactory.defaultMarker(0.0F)));
        }
    }

    /**
     * A single place is centred at zoom 15, as MapFragment.moveTo does; several are fitted with
     * 10 px padding.
     */
    public void zoomToSpan() {
        // With no results the camera stays where it is.
        if (pois.isEmpty()) return;
        // A single point gives bounds of no size, so it is centred instead; the CameraPosition
        // arguments are target, zoom 15, tilt 0 and bearing 0.
        if (pois.size() == 1) {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(toLatLng(pois.get(0)), 15, 0, 0)));
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (PoiItem poi : pois) {
                builder.include(toLatLng(poi));
            }
            // Every result ends up inside the view, at least 10 px from its edges.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
        }
    }

    private LatLng toLatLng(PoiItem poi) {
        return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
    }
}
