/*
 * Turns a latitude/longitude pair into a LocationInfo address and reports it through an
 * AddressCallback, with code 0 on success and null with -1 on any failure. Without a network
 * connection it fails at once. Points that LocationUtils places in China go to the AMap
 * reverse-geocode service asynchronously. All other points go to the platform Geocoder
 * synchronously on the calling thread. A null callback is allowed and only suppresses the report.
 */
package com.wellelio.nutale.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wellelio.nutale.util.NetworkUtils;
import com.wellelio.nutale.util.ToastUtils;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * 位置信息解释器 （经纬度转换为地址信息）
 */
public class AddressResolver {

    /**
     * Used for the network check, the AMap search client and the Geocoder.
     */
    private Context context;

    private AddressResolver() {
    }

    public AddressResolver(Context context) {
        this.context = context;
    }

    /**
     * 反地址解码
     */
    public void reverseGeocode(final double lat, final double lng, final AddressCallback callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onAddressResolved(null, -1);
            }
            return;
        }
        // On the AMap path the result arrives later in onRegeocodeSearched, so this method returns
        // before the callback fires.
        if (LocationUtils.isInChina(lat, lng)) {
            LatLonPoint point = new LatLonPoint(lat, lng);
            // 200 is the search radius around the point, and GeocodeSearch.GPS marks the input as
            // raw GPS coordinates.
            RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.GPS);
            GeocodeSearch geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.getFromLocationAsyn(query);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    if (callback == null) {
                        return;
                    }
                    // Any code but success reports null and -1.
                    if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                        Timber.e("MixReGeocodeAddress rCode:" + rCode);
                        ToastUtils.ignoreMessage(context, "MixReGeocodeAddress Error:" + rCode);
                        callback.onAddressResolved(null, -1);
                        return;
                    }

                    try {
                        // LocationInfo is built from the original lat/lng plus the returned
                        // address, and any exception here ends in a -1 report.
                        LocationInfo locationInfo = new LocationInfo(lat, lng, regeocodeResult.getRegeocodeAddress());
                        callback.onAddressResolved(locationInfo, 0);
                        Timber.v("reGeocodeAddress result:" + locationInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onAddressResolved(null, -1);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                }
            });
            return;
        }

        try {
            // Outside China the platform Geocoder is asked for at most one address, and this call
            // blocks the calling thread.
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            // An empty result list makes get(0) throw, which the catch below reports as null and
            // -1, the same as a Geocoder I/O failure.
            Address address = addresses.get(0);
            LocationInfo locationInfo = new LocationInfo(lat, lng, address);
            if (callback != null) {
                callback.onAddressResolved(locationInfo, 0);
                Timber.v("reGeocodeAddress result:" + address);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onAddressResolved(null, -1);
            }
        }
    }

}
