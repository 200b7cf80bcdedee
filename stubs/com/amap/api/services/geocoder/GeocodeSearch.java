// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.services.core.AMapException;

import java.io.IOException;
import java.util.List;

/**
 * Reverse geocoding through Android's Geocoder. The lookup runs later on the main thread, so a
 * listener set just after the request still gets the result.
 */
public class GeocodeSearch {

    public static final String GPS = "gps";
    public static final String AMAP = "autonavi";

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                double lat = query.point.getLatitude();
                double lng = query.point.getLongitude();
                // The Geocoder works in GPS coordinates.
                if (AMAP.equals(query.latLonType)) {
                    double[] gps = CoordinateConverter.gcj02ToWgs84(lat, lng);
                    lat = gps[0];
                    lng = gps[1];
                }
                RegeocodeResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    // This stub calls Android's Geocoder here on the main thread, while AMap's
                    // async search does its network work off the main thread; where the device has
                    // no geocoder backend, the call throws IOException and the listener gets
                    // CODE_GEOCODER_FAILED with a null result.
                    List<Address> found = new Geocoder(context).getFromLocation(lat, lng, 1);
                    result = new RegeocodeResult(new RegeocodeAddress(found == null || found.isEmpty() ? null : found.get(0)));
                } catch (IOException e) {
                    code = AMapException.CODE_GEOCODER_FAILED;
                }
                if (listener != null) listener.onRegeocodeSearched(result, code);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
