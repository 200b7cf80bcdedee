// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps;

/** The stand-in's map draws no buttons, so there is nothing to show or hide. */
public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
