/*
 * Static helpers that turn lists of safe regions, alerts, mobiles and silences into text and back.
 * Each type has a pair of methods. Parsing delegates to the matching JsonParser method, and
 * writing uses the shared Gson from JsonParser.getGson(). A list written here comes back equal
 * only while JsonParser's parsers and its Gson setup agree on the format.
 */
package com.wellelio.nutale.db;

import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.db.entity.Alert;
import com.wellelio.nutale.db.entity.Mobile;
import com.wellelio.nutale.db.entity.SafeRegion;
import com.wellelio.nutale.db.entity.Silence;

import java.util.ArrayList;

// Converts entity lists to and from JSON strings.
public class Converters {
    public static ArrayList<SafeRegion> parseSafeRegions(String safeRegionsJson) {
        return JsonParser.parseSafeRegions(safeRegionsJson);
    }

    public static String toSafeRegionJson(ArrayList<SafeRegion> safeRegions) {
        // Gson writes a null list as the text "null" and an empty list as "[]".
        return JsonParser.getGson().toJson(safeRegions);
    }

    public static  ArrayList<Alert> parseAlerts(String alertsJson) {
        return JsonParser.parseAlerts(alertsJson);
    }

    public static String toAlertJson(ArrayList<Alert> alerts) {
        return JsonParser.getGson().toJson(alerts);
    }

    public static  ArrayList<Mobile> parseMobiles(String mobilesJson) {
        return JsonParser.parseMobiles(mobilesJson);
    }

    public static String toMobileJson(ArrayList<Mobile> mobiles) {
        return JsonParser.getGson().toJson(mobiles);
    }

    public static  ArrayList<Silence> parseSilences(String silencesJson) {
        return JsonParser.parseSilences(silencesJson);
    }

    public static String toSilenceJson(ArrayList<Silence> silences) {
        return JsonParser.getGson().toJson(silences);
    }
}
