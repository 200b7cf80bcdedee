/*
 * Chooses which map fragment to create from two checks: whether location is enabled, and whether
 * both Google Play services packages are installed.
 */
package com.wellelio.nutale.ui.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.wellelio.nutale.R;
import com.wellelio.nutale.location.LocationUtils;
import com.wellelio.nutale.util.ToastUtils;

public class LocationProviderFactory {

    /**
     * With location enabled and both packages present it returns GoogleMapFragment. With location
     * enabled but a package missing it shows the msg_miss_gms toast and returns null, so callers
     * must handle null. With location disabled it returns MapFragment without checking for the
     * packages.
     */
    public static MapBaseFragment createProvider(Context context) {

        MapBaseFragment provider = null;
        if (LocationUtils.isLocationEnabled(context)) {
            if (hasGoogleServices(context)) {
                provider = new GoogleMapFragment();
            } else {
                ToastUtils.showToast(context, R.string.msg_miss_gms);
            }
        } else {
            provider = new MapFragment();
        }

        return provider;
    }

    private static boolean hasGoogleServices(Context context) {

        boolean found = false;
        try {
            ApplicationInfo gmsInfo = context.getPackageManager()
                    .getApplicationInfo("com.google.android.gms", 0);
            ApplicationInfo gsfInfo = context.getPackageManager()
                    .getApplicationInfo("com.google.android.gsf", 0);
            if (gmsInfo != null && gsfInfo != null) {
                found = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;

    }
}
