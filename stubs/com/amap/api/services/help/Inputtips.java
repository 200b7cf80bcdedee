// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keyword suggestions: the names of the places Android's Geocoder finds for the keyword, delivered
 * later on the main thread. The Geocoder takes no city, so the city is not used.
 */
public class Inputtips {

    private static final int MAX_TIPS = 10;

    private final Context context;
    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void requestInputtips(final String keyword, String city) throws AMapException {
        if (keyword == null || keyword.trim().isEmpty())
            throw new AMapException("invalid parameter: empty keyword");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Tip> tips = new ArrayList<>();
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    // As in GeocodeSearch, the lookup runs on the main thread in this stub, where
                    // AMap's request goes to its servers off the main thread.
                    List<Address> found = new Geocoder(context).getFromLocationName(keyword, MAX_TIPS);
                    if (found != null) {
                        for (Address address : found) {
                            tips.add(new Tip(address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0)));
                        }
                    }
                } catch (IOException e) {
                    code = AMapException.CODE_GEOCODER_FAILED;
                }
                listener.onGetInputtips(tips, code);
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
