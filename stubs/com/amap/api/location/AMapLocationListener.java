// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
