/*
 * Rewrites every outgoing request with a JSON content type, the country and language codes, and a
 * User-Agent describing the app and device. The addHeaders hook runs last, so a subclass can add
 * headers and replace defaults. header() replaces a header of the same name rather than appending
 * a second value.
 */
package com.wellelio.nutale.rxApi;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.wellelio.nutale.NutaleApplication;
import com.wellelio.nutale.util.LocaleUtils;


import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.header("Content-Type","application/json")
                .header("Country", LocaleUtils.getCountryCode(NutaleApplication.getInstance()))
                .header("Accept-Language", LocaleUtils.getLanguageCode(NutaleApplication.getInstance()));
        // OkHttp throws IllegalArgumentException for header values with characters it rejects,
        // such as a non-ASCII device name. The value is then rebuilt with "unknown" as the device
        // part.
        try {
            String userAgent = buildUserAgent(getDeviceName());
            builder.header("User-Agent", userAgent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            String userAgent = buildUserAgent("unknown");
            builder.header("User-Agent", userAgent);
        }
        // Runs after the defaults so a subclass's values win for any header name they share.
        addHeaders(builder);
        return chain.proceed(builder.build());
    }

    /**
     * Format: package/versionCode/versionName/device/release, e.g.
     * "com.wellelio.nutale/42/1.2.0/Maker M1/9". Without package info, only the package name is
     * sent.
     */
    private String buildUserAgent(String deviceName) {
        String packageName = NutaleApplication.getInstance().getPackageName();
        PackageInfo packageInfo = NutaleApplication.getInstance().getAppPackageInfo();
        if (packageInfo != null) {
            return new StringBuilder(packageName).append("/")
                    .append(packageInfo.versionCode).append("/")
                    .append(packageInfo.versionName).append("/")
                    .append(deviceName).append("/")
                    .append(Build.VERSION.RELEASE).toString();
        } else {
            return packageName;
        }
    }

    /**
     * With MANUFACTURER "Maker" and MODEL "M1", this returns "Maker M1"; with MODEL "Maker M1",
     * the model is returned alone. The prefix check is case-sensitive.
     */
    private String getDeviceName() {
        final String model = Build.MODEL;
        if (model.startsWith(Build.MANUFACTURER)) {
            return model;
        } else {
            return (Build.MANUFACTURER + " " + model);
        }
    }

    /**
     * Empty by default; requests then carry only the common headers.
     */
    protected void addHeaders(Request.Builder builder){

    }
}
