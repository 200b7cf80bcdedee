// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.location;

public class AMapLocationClientOption {

    long interval = 2000;

    /**
     * Hight_Accuracy, the one mode the app sets, is what the client always does: it listens to
     * every enabled provider.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
