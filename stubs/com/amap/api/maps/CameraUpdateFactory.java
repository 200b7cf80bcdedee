// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int width, int height) {
                return position;
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int width, int height) {
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                double top = Projection.y(bounds.northeast.latitude);
                double bottom = Projection.y(bounds.southwest.latitude);
                double zoomX = log2(Math.max(1, width - 2 * padding) / Projection.worldSize(0) / (east - west));
                double zoomY = log2(Math.max(1, height - 2 * padding) / Projection.worldSize(0) / (bottom - top));
                LatLng centre = new LatLng(Projection.latitude((top + bottom) / 2), Projection.longitude((west + east) / 2));
                return new CameraPosition(centre, (float) Math.min(zoomX, zoomY), 0, 0);
            }
        };
    }

    /**
     * This stub's zoom updates, here and in zoomIn and zoomOut, set tilt and bearing back to 0 and
     * keep only the target; AMap's zoom updates change the zoom and keep the camera's tilt and
     * bearing.
     */
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(camera.target, zoom, 0, 0);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(camera.target, camera.zoom + 1, 0, 0);
            }
        };
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(camera.target, camera.zoom - 1, 0, 0);
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
