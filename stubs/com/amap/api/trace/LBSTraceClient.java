// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.trace;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Trace correction needs AMap's server, so the points come back as given (in the coordinates they
 * were given in), with the distance along them in metres and no waiting time.
 */
public class LBSTraceClient {

    private static LBSTraceClient instance;

    public static synchronized LBSTraceClient getInstance(Context context) {
        if (instance == null) instance = new LBSTraceClient();
        return instance;
    }

    /**
     * coordType is ignored and only onFinished is ever called, always with waiting time 0; the
     * AMap SDK also reports corrected segments through onTraceProcessing and failures through
     * onRequestFailed.
     */
    public void queryProcessedTrace(final int lineID, List<TraceLocation> locations, int coordType, final TraceListener listener) {
        final List<LatLng> points = new ArrayList<>();
        float distance = 0;
        float[] leg = new float[1];
        for (TraceLocation location : locations) {
            if (!points.isEmpty()) {
                LatLng last = points.get(points.size() - 1);
                Location.distanceBetween(last.latitude, last.longitude, location.latitude, location.longitude, leg);
                distance += leg[0];
            }
            points.add(new LatLng(location.latitude, location.longitude));
        }
        final int total = Math.round(distance);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished(lineID, points, total, 0);
            }
        });
    }
}
