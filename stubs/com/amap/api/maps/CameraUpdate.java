// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** A change of camera, made by CameraUpdateFactory. */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after the change, for the current camera and the view's size. */
    abstract CameraPosition apply(CameraPosition camera, int width, int height);
}
