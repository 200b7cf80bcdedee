// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps.model;

import android.graphics.Color;

public final class CircleOptions {

    LatLng center;
    double radius;
    int strokeColor = Color.BLACK;
    int fillColor = Color.TRANSPARENT;
    float strokeWidth = 10;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** @param radius in metres */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
}
