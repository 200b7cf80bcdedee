/*
 * Reads the country and language codes from the context's resource configuration. When that lookup
 * throws, for example on a null context, it falls back to the JVM default locale.
 */
package com.wellelio.nutale.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LocaleUtils {

    public static String getCountryCode(Context context) {
        String code;
        try {
            code = context.getResources().getConfiguration().locale.getCountry();
        } catch (Exception ex) {
            ex.printStackTrace();
            code = Locale.getDefault().getCountry();
        }
        return code;
    }

    public static String getLanguageCode(Context context) {
        String language;
        try {
            language = context.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception ex) {
            ex.printStackTrace();
            language = getSystemLanguage();
        }
        return language;
    }

    private static String getSystemLanguage() {
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the fallback is a full tag such as "zh-CN" rather than a bare language
            // such as "zh", so callers may receive either form.
            return Locale.getDefault().toLanguageTag();
        } else {
            return Locale.getDefault().getLanguage();
        }
    }
}
