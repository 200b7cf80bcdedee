/*
 * Parses the query string after the first '?' into a map without URL-decoding. For example,
 * "a?x=1&y&z=" gives x→"1", y→"" and z→"". A repeated key keeps its last value.
 */
package com.wellelio.nutale.util;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    private static String extractQuery(String url) {
        String[] tokens = url.trim().split("[?]");
        String queryString = null;
        // A URL with nothing after '?' splits into one token and yields null, leaving the map
        // empty.
        if (url.trim().length() > 1 && tokens.length > 1 && tokens[1] != null) {
            queryString = tokens[1];
        }
        return queryString;
    }
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> params = new HashMap<>();
        String queryString = extractQuery(url);
        if (queryString != null) {
            String[] pairs = queryString.split("[&]");
            for (String singlePair : pairs) {
                // Limit -1 keeps the trailing empty value of "z="; for "k=a=b" only "a" is stored.
                String[] item = singlePair.split("[=]", -1);
                if (item.length > 1) {
                    params.put(item[0], item[1]);
                } else {
                    if (!item[0].isEmpty()) {
                        params.put(item[0], "");
                    }
                }
            }
        }
        return params;
    }

}
