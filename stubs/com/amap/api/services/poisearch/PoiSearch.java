// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Place search through Android's Geocoder, delivered later on the main thread. Places come back in
 * AMap (GCJ-02) coordinates inside mainland China.
 */
public class PoiSearch {

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    // The Geocoder is called on the main thread here, unlike AMap's searchPOIAsyn,
                    // which searches off the main thread; only the keyword and page size reach the
                    // Geocoder.
                    List<Address> found = new Geocoder(context).getFromLocationName(query.keyword, query.pageSize);
                    ArrayList<PoiItem> pois = new ArrayList<>();
                    if (found != null) {
                        for (Address address : found) {
                            double[] amap = CoordinateConverter.wgs84ToGcj02(address.getLatitude(), address.getLongitude());
                            String title = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
                            pois.add(new PoiItem(new LatLonPoint(amap[0], amap[1]), title));
                        }
                    }
                    result = new PoiResult(query, pois);
                } catch (IOException e) {
                    code = AMapException.CODE_GEOCODER_FAILED;
                }
                if (listener != null) listener.onPoiSearched(result, code);
            }
        });
    }

    public static class Query {

        final String keyword;
        int pageSize = 20;

        /** Android's Geocoder has no category or city filter, so those are not used. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** The Geocoder answers with a single page. */
        public void setPageNum(int pageNum) {
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
