/*
 * Persists app settings in two SharedPreferences files, both obtained through the application
 * context. The generic put/get helpers work on "nutale" and write with commit. The dedicated
 * setters for the saved phone, country code, location visibility, alarm phone and guide state work
 * on "nutale_static_config" and write with apply. The latest position is kept as a JSON string and
 * parsed into a Position on read. Each key is a string literal repeated in its setter and getter,
 * so both must change together.
 */
package com.wellelio.nutale.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonSyntaxException;
import com.wellelio.nutale.db.entity.Position;

public class PreferenceUtils {
    public static void setNewNotification(Context context, boolean newNotification) {
        putBoolean(context, "new_notification", newNotification);
    }

    public static boolean isNewNotification(Context context) {
        return getBoolean(context, "new_notification", false);
    }

    public static Position getLatestPosition(Context context) {
        Position position = null;
        try {
            // Only a JsonSyntaxException from parsing is caught, leaving the result null; other
            // exceptions propagate.
            position = new Position().parseJSONObject(getString(context,
                    "save_latest_location", ""));
        } catch (JsonSyntaxException ex) {
            // Ignore invalid json string
        }
        return position;
    }

    public static void setLatestLocation(Context context, String latestJson) {
        // The string should be JSON that getLatestPosition can parse back into a Position.
        putString(context, "save_latest_location", latestJson);
    }

    public static void setUpdateNewVersionTime(Context context, int time) {
        putInt(context, "update_new_version_time", time);
    }

    public static int getUpdateNewVersionTime(Context context) {
        // Defaults to 0 when the time has never been stored.
        return getInt(context, "update_new_version_time", 0);
    }

    public static void setVersionInfo(Context context, String content) {
        putString(context, "version_info", content);
    }

    public static String getVersionInfo(Context context) {
        return getString(context, "version_info", "");
    }

    public static SharedPreferences getPrefs(Context context) {
        // Uses the application context, so any Context, including an Activity, resolves to the
        // same app-wide "nutale" file.
        return context.getApplicationContext().getSharedPreferences("nutale", Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        // commit writes to disk synchronously on the calling thread, and its success result is
        // ignored.
        editor.commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void setSavedPhoneNumber(Context context, String phone) {
        SharedPreferences.Editor editor = getNamedPrefs(context, "nutale_static_config").edit();
        editor.putString("save_phone_number", phone);
        // apply updates memory at once and writes to disk in the background, so a getter called
        // right after sees the new value.
        editor.apply();
    }

    public static String getSavedPhoneNumber(Context context) {
        return getNamedPrefs(context, "nutale_static_config").getString("save_phone_number", "");
    }

    public static void setSavedCountryCode(Context context, String countryCode) {
        SharedPreferences.Editor editor = getNamedPrefs(context, "nutale_static_config").edit();
        editor.putString("save_country_code", countryCode);
        editor.apply();
    }

    public static String getSavedCountryCode(Context context) {
        return getNamedPrefs(context, "nutale_static_config").getString("save_country_code", "");
    }

    public static void setVisibleMyLocation(Context context, boolean visible) {
        SharedPreferences.Editor editor = getNamedPrefs(context, "nutale_static_config").edit();
        editor.putBoolean("visible_my_location", visible);
        editor.apply();
    }

    public static boolean isVisibleMyLocation(Context context) {
        // Defaults to false until setVisibleMyLocation stores a value.
        return getNamedPrefs(context, "nutale_static_config").getBoolean("visible_my_location", false);
    }

    public static void setAlarmPhone(Context context, String number) {
        SharedPreferences.Editor editor = getNamedPrefs(context, "nutale_static_config").edit();
        // PhoneUtils.saveContact writes this value when it launches the contact insert screen.
        editor.putString("save_alarm_phone", number);
        editor.apply();
    }

    public static String getAlarmPhone(Context context) {
        return getNamedPrefs(context, "nutale_static_config").getString("save_alarm_phone", "");
    }

    public static void setGuideMainTrack(Context context, boolean guide) {
        SharedPreferences.Editor editor = getNamedPrefs(context, "nutale_static_config").edit();
        editor.putBoolean("guide_main_track", guide);
        editor.apply();
    }

    public static boolean isGuideMainTrack(Context context) {
        return getNamedPrefs(context, "nutale_static_config").getBoolean("guide_main_track", false);
    }

    public static SharedPreferences getNamedPrefs(Context context, String name) {
        // Passing "nutale" here gives the same file as getPrefs.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
