// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.services.core;

/**
 * A city AMap suggests when a keyword finds nothing. Android's Geocoder makes no suggestions, so
 * the stand-in's lists of these stay empty.
 */
public class SuggestionCity {
}
