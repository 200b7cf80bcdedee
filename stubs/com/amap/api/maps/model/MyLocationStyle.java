// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps.model;

/**
 * The look of the my-location layer. The stand-in's map draws no my-location layer, so the style
 * is taken and not used.
 */
public class MyLocationStyle {

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }

    public MyLocationStyle interval(long interval) {
        return this;
    }
}
