/*
 * Ties platform location updates to a Lifecycle: ON_START requests updates from one provider and
 * ON_STOP removes them. Each fix goes through handleLocation, which falls back to the most
 * accurate last-known fix when the new one is invalid. It then passes the coordinates to the
 * PositionCallback and stores a timestamped Position as the latest location in preferences. The
 * LocationManager is shared: stopLocationUpdates clears it, and the next start or fallback lookup
 * fetches it again.
 */
package com.wellelio.nutale.location;

import android.Manifest;
import android.annotation.TargetApi;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;

import com.wellelio.nutale.util.GeoUtils;
import com.wellelio.nutale.util.NetworkUtils;
import com.wellelio.nutale.util.PermissionUtils;
import com.wellelio.nutale.util.PreferenceUtils;
import com.wellelio.nutale.util.TimeUtils;
import com.wellelio.nutale.util.ToastUtils;
import com.wellelio.nutale.db.entity.MyLatLng;
import com.wellelio.nutale.db.entity.Position;

import java.util.List;

import timber.log.Timber;

public class AppLocationListener implements LifecycleObserver {

    /**
     * Never changed here, so every ON_START tries to start updates.
     */
    private boolean startOnStart = true;

    private Context context;

    private Lifecycle lifecycle;

    private LocationManager locationManager;

    /**
     * location更新回调接口
     */
    private PositionCallback callback;

    /**
     * 是否在位置更新
     */
    private boolean locationUpdatesActive;


    /**
     * Registers itself at once, so if the lifecycle is already started the ON_START handler runs
     * during addObserver.
     */
    public AppLocationListener(Context context, Lifecycle lifecycle, PositionCallback callback) {
        this.context = context;
        this.lifecycle = lifecycle;
        this.callback = callback;
        this.lifecycle.addObserver(this);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Timber.e("AppLocationListener init");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void start() {
        if (startOnStart) {
            startLocationUpdates();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void stop() {
        stopLocationUpdates();
    }


    /**
     * android 6.0及以上必须检查定位权限
     */
    private void startLocationUpdates() {
        // Missing both permissions ends the start silently, with no toast and no callback.
        if (PermissionUtils.isMarshmallowOrLater()) {
            if (!PermissionUtils.hasPermissionCompat(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    && !PermissionUtils.hasPermissionCompat(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return;
            }
        }

        String locationProvider;
        // The network provider wins whenever any network is connected; GPS is used only when
        // offline with GPS enabled and fine location permission granted.
        if (NetworkUtils.isNetworkConnected(context)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (GeoUtils.isGpsEnabled(context)
                && PermissionUtils.hasPermissionCompat(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else {
            ToastUtils.ignoreMessage(context, "GPS或网络为开启，请求定位失败");
            return;
        }

        // Fetched again because stopLocationUpdates nulls the field after removing updates.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        // Updates come at most every 300000 ms (5 minutes) and only after at least 50 m of
        // movement; the provider chosen above stays until the next start.
        locationManager.requestLocationUpdates(locationProvider, 300000L, 50.0F, locationListener);
        locationUpdatesActive = true;
    }


    /**
     * 停止位置更新
     */
    public void stopLocationUpdates() {
        // A second call after a stop finds a null manager and only resets the flag.
        if (this.locationManager != null && this.locationListener != null) {
            this.locationManager.removeUpdates(this.locationListener);
            this.locationManager = null;
        }
        locationUpdatesActive = false;
    }


    /**
     * The same listener instance is passed to requestLocationUpdates and removeUpdates, which lets
     * the removal match the earlier request.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handleLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only shown through ToastUtils.ignoreMessage; they neither switch
            // the provider nor stop updates.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    ToastUtils.ignoreMessage(context, "LocationProvider=OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    ToastUtils.ignoreMessage(context, "LocationProvider=TEMPORARILY_UNAVAILABLE");
                    break;
                case LocationProvider.AVAILABLE:
                    ToastUtils.ignoreMessage(context, "LocationProvider=AVAILABLE");
                    break;
            }
        }
    };


    /**
     * 处理位置更新回调
     */
    private void handleLocation(Location location) {
        preprocessLocation(location);
        if (!isValidLocation(location)) {
            // 位置无效时改用最近一次已知位置
            location = getBestLastKnownLocation();
            // When the fallback is also null or has a zero coordinate, nothing is reported or
            // stored.
            if (!isValidLocation(location)) {
                Timber.e("获取经纬度信息失败");
                return;
            }
        }

        double lat = location.getLatitude();
        double lng = location.getLongitude();
        float accuracy = location.getAccuracy();

        // The Position carries a timestamp in seconds and the fix's accuracy; only lat/lng go to
        // the callback, while the whole point is saved as JSON.
        Position point = new Position(TimeUtils.currentTimeSeconds(), lat, lng);
        point.accuracy = accuracy;

        if (this.callback != null) {
            //获取到的location回调给主界面进行处理
            this.callback.onPositionChanged(new MyLatLng(lat, lng));
        }

        // Saved after the callback, so a callback that throws leaves the previously stored
        // location in place.
        PreferenceUtils.setLatestLocation(context, point.toJsonObj());
    }

    private boolean isValidLocation(Location location) {
        // A latitude or longitude of exactly 0 counts as invalid, so a real fix on the equator or
        // the prime meridian is also rejected.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            return false;
        }
        return true;
    }

    private void preprocessLocation(Location location) {
    }


    /**
     * 获取各定位源中精度最高的最近已知位置
     */
    @TargetApi(Build.VERSION_CODES.M)
    private Location getBestLastKnownLocation() {
        Location bestLocation = null;
        // Before Android 6.0 the lookup runs without a check; on 6.0 and later either location
        // permission is enough.
        if (!PermissionUtils.isMarshmallowOrLater()
                || PermissionUtils.hasPermissionCompat(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionUtils.hasPermissionCompat(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            List<String> enabledProviders = locationManager.getProviders(true);
            for (String provider : enabledProviders) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    if (bestLocation == null) {
                        bestLocation = location;
                    } else {
                        // Accuracy is an estimated radius in metres, so the smaller value wins: a
                        // network fix at 30 m beats a GPS fix at 120 m, and on a tie the earlier
                        // provider is kept.
                        if (location.getAccuracy() < bestLocation.getAccuracy()) {
                            bestLocation = location;
                        }
                    }
                }
            }
        }
        // Null when permission is missing or no enabled provider has a last fix.
        return bestLocation;
    }


}
