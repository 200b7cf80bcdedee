// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps.model;

public final class CameraPosition {

    public final LatLng target;
    /**
     * AMap's CameraPosition also keeps public tilt and bearing fields, which this stub drops.
     */
    public final float zoom;

    /** The stand-in's map is flat and north up, so tilt and bearing are not used. */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
    }
}
