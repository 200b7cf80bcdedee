// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
    /** Stand-in's result code for a search that Android's Geocoder could not answer. */
    public static final int CODE_GEOCODER_FAILED = 1900;

    public AMapException(String message) {
        super(message);
    }
}
