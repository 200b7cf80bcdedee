// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.amap.api.maps.Projection;

import java.util.List;

/** A marker: its image stands centred above its position, with the bottom edge on it. */
public final class Marker {

    private final String id;
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;
    private final List<Marker> layer;
    private final View mapView;

    /** Made by the map, which draws the markers in layer on mapView. */
    public Marker(String id, MarkerOptions options, List<Marker> layer, View mapView) {
        this.id = id;
        this.title = options.title;
        this.icon = options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker(0);
        this.position = options.position;
        this.layer = layer;
        this.mapView = mapView;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.invalidate();
    }

    public void remove() {
        layer.remove(this);
        mapView.invalidate();
    }

    /** Stand-in: called by the map to draw the marker. */
    public void draw(Canvas canvas, Projection projection) {
        Bitmap bitmap = icon.getBitmap(mapView.getContext());
        Point spot = projection.toScreenLocation(position);
        float left = spot.x - bitmap.getWidth() / 2f;
        canvas.drawBitmap(bitmap, null, new RectF(left, spot.y - bitmap.getHeight(), left + bitmap.getWidth(), spot.y), null);
    }

    /** Stand-in: called by the map to find the marker under a tap at x, y. */
    public boolean contains(Projection projection, float x, float y) {
        Bitmap bitmap = icon.getBitmap(mapView.getContext());
        Point spot = projection.toScreenLocation(position);
        return Math.abs(x - spot.x) <= bitmap.getWidth() / 2f && y <= spot.y && y >= spot.y - bitmap.getHeight();
    }
}
