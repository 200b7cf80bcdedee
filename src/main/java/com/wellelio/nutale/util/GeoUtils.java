/*
 * Reports whether device location providers are enabled, measures the great-circle distance
 * between two points, and converts coordinates between WGS-84 and GCJ-02. Both conversions add or
 * subtract the offset from calcOffset. calcOffset evaluates transformLatitude and
 * transformLongitude on the point shifted by 105 degrees of longitude and 35 degrees of latitude,
 * then scales the results into degrees at that latitude.
 */
package com.wellelio.nutale.util;

import android.content.Context;
import android.location.LocationManager;

public class GeoUtils {

    public static boolean isLocationEnabled(Context context) {
        // True when either the GPS provider or the network provider is enabled.
        return isGpsEnabled(context) || isNetworkLocationEnabled(context);
    }

    public static boolean isGpsEnabled(Context context) {
        boolean isGpsEnabled = false;
        try {
            // Any exception from the lookup, including a null system service, is swallowed and
            // leaves the result false.
            isGpsEnabled = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
        }
        return isGpsEnabled;
    }

    public static boolean isNetworkLocationEnabled(Context context) {
        boolean isNetworkEnabled = false;
        try {
            isNetworkEnabled = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
        }
        return isNetworkEnabled;
    }

    private static double toRadians(double degree) {
        return degree * Math.PI / 180.0;
    }

    /**
     * 计算两点之间的直线距离（米级）
     * @param longitude1 第一点经度
     * @param latitude1 第一点纬度
     * @param longitude2 第二点经度
     * @param latitude2 第二点纬度
     * @return 两点间的距离（单位：米）
     */
    public static double haversineDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        // R is the Earth radius in metres, so the result is in metres; two points one degree of
        // latitude apart on one meridian give about 111,319 m.
        double R = 6378137;
        double latitudeRadians1 = toRadians(latitude1);
        double latitudeRadians2 = toRadians(latitude2);
        // The sign of either difference does not matter, because each is halved, passed to sin and
        // squared.
        double longitudeDistance = toRadians(longitude1) - toRadians(longitude2);
        double latitudeDistance = latitudeRadians1 - latitudeRadians2;

        double sqr = Math.pow(Math.sin(latitudeDistance / 2), 2) +
                Math.cos(latitudeRadians1) * Math.cos(latitudeRadians2) * Math.pow(Math.sin(longitudeDistance / 2), 2);
        // sqr is the haversine of the central angle, so the arc length is 2R·asin(√sqr).
        return  2 * R * Math.asin(Math.sqrt(sqr));
    }

    /**
     * WGS84转GCj02坐标系
     * @param latitude WGS84坐标系的纬度
     * @param longitude WGS84坐标系的经度
     * @return 数组：[高德的纬度，高德的经度]
     */
    public static double[] wgs84ToGcj02(double latitude, double longitude) {
        double[] delta = calcOffset(latitude, longitude);
        // The result is ordered latitude then longitude, whereas haversineDistance takes longitude
        // first.
        return new double[] { latitude + delta[0], longitude + delta[1] };
    }

    /**
     * GCJ02坐标转WGS84坐标
     * @param gcjLatitude 高德坐标系的纬度
     * @param gcjLongitude 高德坐标系的经度
     * @return 数组：[WGS84坐标系的纬度，WGS84坐标系的经度]
     */
    public static double[] gcj02ToWgs84(double gcjLatitude, double gcjLongitude) {
        //用伪算法得到加密偏移量
        double[] delta = calcOffset(gcjLatitude, gcjLongitude);

        //在加密坐标系上使用伪算法得到原始坐标
        return new double[] { gcjLatitude - delta[0], gcjLongitude - delta[1] };
    }

    private static double transformLatitude(double x, double y) {
        // x is the longitude minus 105 and y is the latitude minus 35, as passed by calcOffset;
        // the result is not yet in degrees.
        double lat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        lat += (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2.0 / 3.0;
        lat += (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2.0 / 3.0;
        lat += (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2.0 / 3.0;
        return lat;
    }

    private static double transformLongitude(double x, double y) {
        // Has the same shape as transformLatitude with different coefficients; calcOffset divides
        // this value by the parallel radius to get degrees of longitude.
        double lon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        lon += (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2.0 / 3.0;
        lon += (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2.0 / 3.0;
        lon += (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2.0 / 3.0;
        return lon;
    }

    /**
     * 用伪算法计算加密偏移量
     * @param latitude 运算前的纬度
     * @param longitude 运算前的经度
     * @return 数组：[纬度偏移量，经度偏移量] 运算前的坐标只需要加上这个【加密偏移量】数组即可转换为加密后的坐标
     */
    private static double[] calcOffset(double latitude, double longitude) {
        final double EARTH_RADIUS = 6378245.0;
        final double EARTH_SQUARE = 0.00669342162296594323;
        double latDelta = transformLatitude(longitude - 105.0, latitude - 35.0);
        double lonDelta = transformLongitude(longitude - 105.0, latitude - 35.0);
        double radiansLat = latitude / 180.0 * Math.PI;
        double magic = Math.sin(radiansLat);
        // magic is 1 − EARTH_SQUARE·sin²(latitude), the common factor in the ellipsoid's curvature
        // radii at this latitude.
        magic = 1 - EARTH_SQUARE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the meridian radius EARTH_RADIUS·(1 − EARTH_SQUARE)/magic^1.5 and by the
        // parallel radius EARTH_RADIUS·cos(latitude)/√magic, then multiplying by 180/π, turns the
        // two values into degrees.
        latDelta = (latDelta * 180.0) / ((EARTH_RADIUS * (1 - EARTH_SQUARE)) / (magic * sqrtMagic) * Math.PI);
        lonDelta = (lonDelta * 180.0) / (EARTH_RADIUS / sqrtMagic * Math.cos(radiansLat) * Math.PI);
        return new double[] { latDelta, lonDelta };
    }

}
