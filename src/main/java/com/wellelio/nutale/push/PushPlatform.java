/*
 * Picks the push backend number from the device brand or manufacturer and the Android version.
 */
package com.wellelio.nutale.push;

import android.os.Build;

public class PushPlatform {

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.BRAND)
                || "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuaweiAboveN() {
        return isHuawei() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.BRAND)
                || "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // 4 = Umeng, 5 = Xiaomi, 7 = Huawei
    public static int getPushClientType() {
        // Xiaomi is checked first and Umeng is the fallback; a Huawei device below Android N (API
        // 24), e.g. API 23, gets 4, not 7.
        int platform = 4;

        if (isXiaomi()) {
            platform = 5;
        } else if (isHuaweiAboveN()) {
            platform = 7;
        }

        return platform;
    }

}
