// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.Projection;

import java.util.List;

public final class Circle {

    // Metres in one degree of longitude at the equator.
    private static final double METRES_PER_DEGREE = 111319.49;

    private final CircleOptions options;
    private double radius;
    private final List<Circle> layer;
    private final View mapView;

    /** Made by the map, which draws the circles in layer on mapView. */
    public Circle(CircleOptions options, List<Circle> layer, View mapView) {
        this.options = options;
        this.radius = options.radius;
        this.layer = layer;
        this.mapView = mapView;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        mapView.invalidate();
    }

    public void remove() {
        layer.remove(this);
        mapView.invalidate();
    }

    /** Stand-in: called by the map to draw the circle. */
    public void draw(Canvas canvas, Projection projection) {
        LatLng center = options.center;
        Point middle = projection.toScreenLocation(center);
        // The radius in pixels is the distance to the point that lies radius metres due east.
        double degrees = radius / (METRES_PER_DEGREE * Math.cos(Math.toRadians(center.latitude)));
        Point east = projection.toScreenLocation(new LatLng(center.latitude, center.longitude + degrees));
        float pixels = east.x - middle.x;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(options.fillColor);
        canvas.drawCircle(middle.x, middle.y, pixels, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(options.strokeWidth);
        paint.setColor(options.strokeColor);
        canvas.drawCircle(middle.x, middle.y, pixels, paint);
    }
}
