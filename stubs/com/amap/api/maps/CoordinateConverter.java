// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps;

/**
 * The in-China test and the WGS-84 / GCJ-02 transforms. GCJ-02 applies inside mainland China
 * only, so both transforms leave points elsewhere unchanged.
 */
public class CoordinateConverter {

    // GCJ-02 is defined on the Krasovsky 1940 ellipsoid.
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    // Coarse outline of mainland China with Hainan, as {longitude, latitude}. Taiwan, Hong Kong
    // and Macau lie outside it.
    private static final double[][] MAINLAND = {
            {73.5, 39.4}, {80.3, 45.0}, {82.6, 47.2}, {87.3, 49.2}, {96.4, 42.7}, {105.0, 41.6},
            {111.9, 43.7}, {119.9, 46.7}, {115.6, 47.9}, {117.8, 49.5}, {122.5, 53.6}, {127.5, 50.0},
            {134.7, 48.3}, {130.6, 42.4}, {124.4, 40.0}, {121.0, 38.6}, {122.7, 37.4}, {119.5, 34.7},
            {121.9, 32.0}, {122.5, 30.0}, {121.0, 28.0}, {120.0, 25.5}, {118.25, 24.45},
            {116.5, 22.9}, {115.0, 22.65}, {114.5, 22.45}, {114.23, 22.55}, {114.0, 22.51},
            {113.9, 22.47}, {113.62, 22.25}, {113.52, 22.23}, {113.2, 21.8}, {111.3, 21.3},
            {111.3, 19.8}, {110.3, 18.0}, {108.5, 18.3}, {108.0, 21.5}, {105.3, 23.3},
            {101.8, 21.15}, {99.2, 22.1}, {97.5, 23.9}, {97.5, 24.8}, {98.7, 27.5}, {96.0, 29.4},
            {92.0, 27.8}, {90.0, 28.3}, {88.9, 27.2}, {81.1, 30.2}, {79.5, 35.5}, {75.0, 37.0}
    };

    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        // Ray casting: count the outline's edges crossed by a ray running east from the point.
        boolean inside = false;
        for (int i = 0, j = MAINLAND.length - 1; i < MAINLAND.length; j = i++) {
            double lngI = MAINLAND[i][0], latI = MAINLAND[i][1];
            double lngJ = MAINLAND[j][0], latJ = MAINLAND[j][1];
            if ((latI > latitude) != (latJ > latitude)
                    && longitude < lngI + (lngJ - lngI) * (latitude - latI) / (latJ - latI)) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Stand-in helper for the other stand-in classes: GPS (WGS-84) to AMap (GCJ-02) coordinates,
     * as {latitude, longitude}.
     */
    public static double[] wgs84ToGcj02(double latitude, double longitude) {
        if (!isAMapDataAvailable(latitude, longitude)) return new double[]{latitude, longitude};
        double[] offset = offset(latitude, longitude);
        return new double[]{latitude + offset[0], longitude + offset[1]};
    }

    /**
     * Stand-in helper: AMap (GCJ-02) back to GPS (WGS-84) coordinates, as {latitude, longitude}.
     * The offset depends on the WGS-84 point, so it is found by a few rounds of refinement.
     */
    public static double[] gcj02ToWgs84(double latitude, double longitude) {
        if (!isAMapDataAvailable(latitude, longitude)) return new double[]{latitude, longitude};
        double lat = latitude, lng = longitude;
        for (int i = 0; i < 5; i++) {
            double[] offset = offset(lat, lng);
            lat = latitude - offset[0];
            lng = longitude - offset[1];
        }
        return new double[]{lat, lng};
    }

    private static double[] offset(double latitude, double longitude) {
        double x = longitude - 105.0, y = latitude - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y / 30.0 * Math.PI)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        // The polynomials give metres; the meridian and parallel radii turn them into degrees.
        double sinLat = Math.sin(Math.toRadians(latitude));
        double magic = 1 - EE * sinLat * sinLat;
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * Math.PI);
        dLng = dLng * 180.0 / (A / sqrtMagic * Math.cos(Math.toRadians(latitude)) * Math.PI);
        return new double[]{dLat, dLng};
    }
}
