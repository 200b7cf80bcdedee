// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Web-Mercator pixels for one camera and view size: the world is 256 * 2^zoom pixels wide, and the
 * camera target is at the middle of the view.
 */
public class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = worldSize(camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (x(latLng.longitude) - x(camera.target.longitude)) * scale),
                (int) Math.round(height / 2.0 + (y(latLng.latitude) - y(camera.target.latitude)) * scale));
    }

    /** The point at x, y on the view. */
    LatLng fromScreen(double screenX, double screenY) {
        double scale = worldSize(camera.zoom);
        return new LatLng(latitude(y(camera.target.latitude) + (screenY - height / 2.0) / scale),
                longitude(x(camera.target.longitude) + (screenX - width / 2.0) / scale));
    }

    static double worldSize(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** Longitude to the world's x, from 0 (180 W) to 1 (180 E). */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to the world's y, from 0 at the top to 1 at the bottom. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh((0.5 - y) * 2 * Math.PI)));
    }
}
