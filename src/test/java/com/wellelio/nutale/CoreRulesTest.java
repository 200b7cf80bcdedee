/*
 * Checks small app rules that need no server: phone numbers validated per country through views,
 * location counted as on when offline with only GPS enabled, GPS updates withheld without fine
 * permission, date range and elapsed-time text, and safe regions kept through their JSON form.
 * Each test builds its own inputs and calls the app's static helpers directly. Only the location
 * test changes shared system state, and it does so through Robolectric shadows.
 */
package com.wellelio.nutale;

import android.Manifest;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wellelio.nutale.db.Converters;
import com.wellelio.nutale.db.entity.SafeRegion;
import com.wellelio.nutale.location.AppLocationListener;
import com.wellelio.nutale.util.DateUtils;
import com.wellelio.nutale.util.GeoUtils;
import com.wellelio.nutale.util.PhoneUtils;
import com.wellelio.nutale.util.UrlUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoreRulesTest extends AppTestBase {

    /**
     * isValidPhoneNumber reads the country code and the number from views rather than from
     * strings, so both strings are first put into real views.
     */
    private static boolean valid(String country, String phone) {
        TextView countryView = new TextView(RuntimeEnvironment.getApplication());
        countryView.setText(country);
        EditText phoneView = new EditText(RuntimeEnvironment.getApplication());
        phoneView.setText(phone);
        return PhoneUtils.isValidPhoneNumber(countryView, phoneView);
    }

    @Test
    public void phoneNumbersAreCheckedPerCountry() {
        assertTrue(valid("+86", "13800138000"));
        // This number has the same length as the valid one and differs only in its first digit, so
        // the rejection comes from the +86 number rules and not from the length.
        assertFalse(valid("+86", "23800138000"));
        assertTrue(valid("+1", "2025550123"));
        // The same digits pass without dashes, so formatted input is rejected rather than cleaned.
        assertFalse(valid("+1", "202-555-0123"));
        assertTrue(PhoneUtils.isValidPhoneWithCode("+86", "13800138000"));
        assertFalse(PhoneUtils.isValidPhoneWithCode("+44", "12345"));
        assertEquals("CN", PhoneUtils.getRegionCodeForNumber("+8613800138000"));
        EditText phone = new EditText(RuntimeEnvironment.getApplication());
        phone.setText("13800138000");
        // An empty country view supplies no code, so even a number that is valid under +86 fails
        // here.
        assertFalse(PhoneUtils.isValidPhoneWithCountryView(new TextView(RuntimeEnvironment.getApplication()), phone));
        // The trailing "&=" pair has an empty name, and "a" must still map to "1" after it.
        assertEquals("1", UrlUtils.parseQueryParams("http://host/p?a=1&=").get("a"));
    }

    @Test
    public void offlineWithGpsOnLocationIsOnAndAsksGpsOnlyWithFinePermission() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A null active network makes the device offline, so isLocationEnabled can rely only on
        // the GPS provider, which is the only one enabled.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(GeoUtils.isLocationEnabled(app));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The owner lambda returns null; the events are driven by hand, and ON_START is the point
        // at which the listener would ask for updates.
        LifecycleRegistry lifecycle = new LifecycleRegistry(() -> null);
        new AppLocationListener(app, lifecycle, null);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Only coarse permission is granted, so no request may be registered with the GPS
        // provider.
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void dateRangeShowsOneDateOnlyForTheSameCalendarDay() {
        Calendar day = Calendar.getInstance();
        day.set(2020, Calendar.MARCH, 1, 8, 0);
        // formatDateRange takes seconds, so the milliseconds are divided by 1000.
        long start = day.getTimeInMillis() / 1000;
        // One hour later on the same calendar day gives a single date, without the separator.
        assertFalse(DateUtils.formatDateRange(start, start + 3600).contains("————"));
        day.add(Calendar.YEAR, 1);
        day.set(Calendar.DAY_OF_YEAR, 61);
        // Moved a year on, the end falls on another calendar day, so both dates are shown with the
        // separator between them.
        assertTrue(DateUtils.formatDateRange(start, day.getTimeInMillis() / 1000).contains("————"));
        // 3725 s is 1 h 2 min 5 s, so the hours field is shown.
        assertEquals("01:02:05", DateUtils.formatElapsedTime(0, 3725));
        // 125 s is 2 min 5 s; under an hour the hours field is dropped.
        assertEquals("02:05", DateUtils.formatElapsedTime(0, 125));
    }

    @Test
    public void safeRegionsKeepTheirRegionFieldsThroughJson() {
        SafeRegion region = new SafeRegion();
        region.uuid = "r1";
        region.name = "home";
        region.latitude = 31.2;
        region.longitude = 121.5;
        region.address = "street";
        region.radius = 300;
        ArrayList<SafeRegion> list = new ArrayList<>();
        list.add(region);

        String json = Converters.toSafeRegionJson(list);
        // The JSON text is passed as the failure message. The radius must appear as the integer
        // 300 in the serialized form.
        assertTrue(json, json.contains("\"radius\":300"));
        SafeRegion back = Converters.parseSafeRegions(json).get(0);
        assertEquals("home", back.name);
        assertEquals(121.5, back.longitude, 0);
        assertEquals(300, back.radius);
        assertEquals("street", back.address);
        // A region restored with its name, coordinates, address and radius must pass isValid.
        assertTrue(back.isValid());
    }
}
