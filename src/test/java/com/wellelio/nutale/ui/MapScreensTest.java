/*
 * Drives the map-related screens against the test server. Each test starts signed in with one
 * bound device. It covers locator polling, the safe-region list and editor, the day's location
 * history, the SOS position with its hand-off to an external map app, and the address resolver.
 * Places exist only in FakeGeocoder's shared list, so every address a screen shows comes from the
 * four places set up before each test. The tests feed positions through device reports, read the
 * server's view back through the API, and deliver activity results between screens by hand.
 */
package com.wellelio.nutale.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.location.Address;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellelio.nutale.FakeGeocoder;
import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.R;
import com.wellelio.nutale.ServerTestBase;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.location.AddressCallback;
import com.wellelio.nutale.location.AddressResolver;
import com.wellelio.nutale.ui.fragment.MapBaseFragment;
import com.wellelio.nutale.ui.fragment.dialog.MapChooserFragment;
import com.wellelio.nutale.util.DateUtils;
import com.wellelio.nutale.util.GeoUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map jobs through their screens, with a signed-in user whose device reports to the server. */
@Config(shadows = FakeGeocoder.class)
public class MapScreensTest extends ServerTestBase {

    // WGS-84
    private static final double[] SQUARE = {39.9055, 116.3976};
    /**
     * All coordinates are WGS-84 latitude and longitude pairs, index 0 latitude and index 1
     * longitude, as the helpers read them.
     */
    private static final double[] JINGSHAN = {39.9250, 116.3960};
    private static final double[] BEIHAI = {39.9260, 116.3830};
    private static final double[] BERLIN = {52.5163, 13.3777};
    private static final String IMEI = "860000000000001";

    /**
     * Uuid of the bound locator, filled in before each test and used in every API path below.
     */
    private String uuid;
    /**
     * Epoch seconds at construction; positions are timed relative to it so they count as recent or
     * as today.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void signInWithABoundDevice() throws Exception {
        // FakeGeocoder.places is static and outlives a test, so it is cleared before being
        // refilled; otherwise places would pile up across tests.
        FakeGeocoder.places.clear();
        FakeGeocoder.places.addAll(Arrays.asList(place("Tiananmen Square", "Tiananmen Square, Dongcheng, Beijing", SQUARE),
                place("Jingshan Park", "Jingshan Park, Xicheng, Beijing", JINGSHAN), place("Beihai Park", "Beihai Park, Xicheng, Beijing", BEIHAI),
                place("Brandenburg Gate", "Pariser Platz, Berlin", BERLIN)));
        // Sign-up comes first because the report and the bind below need a signed-in user to
        // attach the device to.
        signUp("{\"country_code\":\"86\",\"phone_number\":\"13800000001\",\"password\":\"secret1\"}");
        // This device registers and reports itself online, unlike the second device in the first
        // test.
        report(IMEI, "\"register\":{\"model\":\"G1\",\"name\":\"Car\"},\"online\":1");
        uuid = bindDevice(IMEI).get("uuid").getAsString();
    }

    @Test
    public void aLocatorSelectedOnTheMapIsAskedForItsPosition() throws Exception {
        // The second device registers without an online flag, which is what makes the offline
        // toast appear once it is selected.
        report("860000000000002", "\"register\":{\"model\":\"G1\",\"name\":\"Bike\"}");
        bindDevice("860000000000002");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // the first locator is shown and its device gets the command on its next report
        boolean[] asked = new boolean[1];
        // The flag is ORed so that once any report has carried a location command, the wait stays
        // satisfied even if later reports come back without it.
        waitFor(() -> asked[0] |= report(IMEI, "\"online\":1").getAsJsonArray("commands").toString().contains("\"kind\":\"location\""));
        // the other one is offline
        ((Spinner) main.findViewById(R.id.sp_locator)).setSelection(1);
        // Index 1 is the second bound locator, the offline one.
        waitFor(() -> main.getString(R.string.toast_gps_offline).equals(lastToast()));
    }

    @Test
    public void safeRegionsAreListedToggledAndDeleted() throws Exception {
        // Home is enabled (status 1) and Work is disabled (status 0), which is why Work's switch
        // starts unchecked.
        call("PUT", "api/v2/locators/" + uuid, "{\"safe_regions\":[" + region("Home", SQUARE, 1) + "," + region("Work", BEIHAI, 0) + "]}");
        SafeRegionManageActivity screen = open(SafeRegionManageActivity.class, new Intent().putExtra("locator", storedLocator()));
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // The list fills asynchronously from the server, so the test waits before reading child
        // views.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Work", text(list.getChildAt(1), R.id.tv_safe_region_name));
        CompoundButton work = list.getChildAt(1).findViewById(R.id.cb_safe_region_switch);
        assertFalse(work.isChecked());

        work.performClick();
        // A click on the switch turns into a server update, so the test polls the server until
        // Work's status becomes 1.
        waitFor(() -> serverRegions().get(1).getAsJsonObject().get("status").getAsInt() == 1);

        list.getChildAt(0).performLongClick();
        // The long-press popup has a single content view; clicking it asks for deletion. Idling
        // the main looper then lets the confirm dialog fragment commit before it is looked up.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("baseDialog");
        confirm.getView().findViewById(R.id.btn_positive).performClick();
        // Both sides are required: the server must hold one region and the list must have redrawn
        // with one row.
        waitFor(() -> serverRegions().size() == 1 && list.getChildCount() == 1);
        assertEquals("Work", text(list.getChildAt(0), R.id.tv_safe_region_name));
        // The remaining row is Work, still checked from the earlier toggle, which shows that the
        // toggle survived the delete.
        assertTrue(((CompoundButton) list.getChildAt(0).findViewById(R.id.cb_safe_region_switch)).isChecked());
    }

    @Test
    public void aRegionPlacedOnTheMapAndNamedIsSaved() throws Exception {
        // A position 60 seconds old gives the new region its starting point at the square.
        report(IMEI, "\"positions\":[" + position(SQUARE, now - 60, 0) + "]");
        SafeRegionManageActivity manage = open(SafeRegionManageActivity.class, new Intent().putExtra("locator", storedLocator()));
        shadowOf(manage).clickMenuItem(R.id.action_add);
        // Robolectric records the started activity instead of launching it, so each next screen is
        // opened by hand from the recorded intent.
        Intent toMap = shadowOf(manage).getNextStartedActivity();
        SetSafeRegionActivity map = open(SetSafeRegionActivity.class, toMap);
        TextView address = map.findViewById(R.id.tv_region_address);
        // the region starts at the device's position, and its address follows once the map is still
        waitFor(() -> address.getText().toString().startsWith("Tiananmen Square"));

        SearchView search = map.findViewById(R.id.sv_region_search);
        search.setQuery("park", false);
        // The query matches two of the four fake places, Jingshan Park and Beihai Park.
        waitFor(() -> search.getSuggestionsAdapter().getCount() == 2);
        search.setQuery("Jingshan", true);
        MapView mapView = mapView(map);
        // Submitting the query moves the camera; near compares it with the target place.
        waitFor(() -> near(mapView.getMap().getCameraPosition().target, JINGSHAN));
        // a tap on the found place's marker brings the map, and with it the region, there
        tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 5);
        ((SeekBar) map.findViewById(R.id.sb_region_radius)).setProgress(300);
        // Progress 300 is expected to read as 500 m here and to be saved as radius 500 below.
        assertEquals("Radius: 500 m", text(map, R.id.tv_region_radius));
        waitFor(() -> address.getText().toString().startsWith("Jingshan Park"));
        Menu menu = ((Toolbar) map.findViewById(R.id.toolbar)).getMenu();
        // Next is enabled only once the region has a position and an address.
        assertTrue(menu.findItem(R.id.action_next).isEnabled());
        menu.performIdentifierAction(R.id.action_next, 0);

        Intent toName = shadowOf(map).getNextStartedActivity();
        InputNameActivity name = open(InputNameActivity.class, toName);
        ((EditText) name.findViewById(R.id.et_input_name)).setText("Park");
        shadowOf(name).clickMenuItem(R.id.action_submit);
        // Results are passed on by hand, from the name screen to the map and then from the map to
        // the manage screen. The map finishes as soon as it gets a name.
        shadowOf(map).receiveResult(toName, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertTrue(map.isFinishing());
        shadowOf(manage).receiveResult(toMap, Activity.RESULT_OK, shadowOf(map).getResultIntent());

        RecyclerView list = manage.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Park", text(list.getChildAt(0), R.id.tv_safe_region_name));
        JsonObject saved = serverRegions().get(0).getAsJsonObject();
        assertEquals(500, saved.get("radius").getAsInt());
        assertEquals(1, saved.get("status").getAsInt());
        // A 1e-4 degree tolerance allows for rounding when the centre passes through the map and
        // the server.
        assertEquals(JINGSHAN[0], saved.get("latitude").getAsDouble(), 1e-4);
        assertEquals(JINGSHAN[1], saved.get("longitude").getAsDouble(), 1e-4);
    }

    @Test
    public void locationHistoryShowsTheDayPointsAndTheirAddresses() throws Exception {
        // Local midnight of today in epoch seconds.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // Splits the time since midnight into quarters. For example, at 08:00 step is 7200, so the
        // stay runs from 02:00 to 04:00 and the last point is at 06:00.
        long step = (now - today) / 4;
        // The Beihai point is three days old and must not appear. The square point carries an end
        // time, so it is a stay and not a single instant.
        report(IMEI, "\"positions\":[" + position(BEIHAI, now - 3 * 86400, 0) + "," + position(SQUARE, today + step, today + 2 * step)
                + "," + position(JINGSHAN, today + 3 * step, 0) + "]");
        LocationRecordActivity screen = open(LocationRecordActivity.class, new Intent().putExtra("locator", storedLocator()));
        TextView address = screen.findViewById(R.id.tv_friend_address);
        TextView time = screen.findViewById(R.id.tv_friend_location_time);
        // today is selected, and its last point with it
        waitFor(() -> address.getText().toString().startsWith("Jingshan Park"));
        // The header shows the last point of today, which has no end time, so only its own time is
        // shown.
        assertEquals(DateUtils.formatMonthDayHourMinuteAlt(today + 3 * step), time.getText().toString());

        MapView mapView = mapView(screen);
        // Tapping just above the square's point on screen selects that point's marker.
        Point first = mapView.getMap().getProjection().toScreenLocation(toMap(SQUARE));
        tap(mapView, first.x, first.y - 5);
        waitFor(() -> address.getText().toString().startsWith("Tiananmen Square"));
        // A point with an end time shows its start and end joined by four dashes.
        assertEquals(DateUtils.formatMonthDayHourMinuteAlt(today + step) + "----" + DateUtils.formatMonthDayHourMinuteAlt(today + 2 * step),
                time.getText().toString());
    }

    @Test
    public void sosLocationShowsTheLastPositionAndOpensTheChosenMapApp() throws Exception {
        report(IMEI, "\"positions\":[" + position(SQUARE, now - 60, 0) + "]");
        // Two fake map apps that handle geo links, so the chooser has two rows to offer.
        mapApp("com.autonavi.minimap");
        mapApp("org.example.maps");
        Locator locator = storedLocator();
        SOSLocationActivity screen = open(SOSLocationActivity.class, new Intent().putExtra("locator", locator));
        TextView address = screen.findViewById(R.id.tv_address);
        waitFor(() -> address.getText().toString().startsWith("Tiananmen Square"));
        // The time shown is the stored position's createTime formatted as a full date and time.
        assertEquals(DateUtils.formatFullDateTime(locator.device.position.createTime), text(screen, R.id.tv_location_time));
        assertTrue(near(mapView(screen).getMap().getCameraPosition().target, SQUARE));

        screen.findViewById(R.id.iv_map_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MapChooserFragment chooser = (MapChooserFragment) screen.getFragmentManager().findFragmentByTag("map_choose");
        ListView apps = ((AlertDialog) chooser.getDialog()).getListView();
        assertEquals(2, apps.getCount());
        List<ResolveInfo> found = chooser.getArguments().getParcelableArrayList("resolveInfos");
        // The order of the resolved apps is not fixed, so the row for the first package is found
        // by its package name.
        int amap = found.get(0).activityInfo.packageName.contains("autonavi") ? 0 : 1;
        apps.performItemClick(apps, amap, amap);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", opened.getComponent().getPackageName());
        double[] gcj = GeoUtils.wgs84ToGcj02(SQUARE[0], SQUARE[1]);
        // The geo link carries the position after wgs84ToGcj02, not the raw WGS-84 pair.
        // Formatting uses Locale.US so the expected text matches the app's decimal points.
        assertEquals(String.format(Locale.US, "geo:0,0?q=%f,%f(%s)", gcj[0], gcj[1], screen.getString(R.string.sos_location_title)),
                opened.getData().toString());

        // a device with no position: the map switch has nothing to hand on
        locator.device.position = null;
        // The same locator, without its position, is sent as the extra of a fresh screen.
        SOSLocationActivity unplaced = open(SOSLocationActivity.class, new Intent().putExtra("locator", locator));
        unplaced.findViewById(R.id.iv_map_switch).performClick();
        // No started activity means the switch opened neither the chooser nor an app.
        assertNull(shadowOf(unplaced).getNextStartedActivity());
    }

    @Test
    public void addressesAreResolvedInsideAndOutsideChina() {
        Context context = RuntimeEnvironment.getApplication();
        AddressResolver resolver = new AddressResolver(context);
        List<String> results = new ArrayList<>();
        // Records the result code and the resolved address, or "null" when no info comes back, in
        // the order callbacks arrive.
        AddressCallback keep = (info, code) -> results.add(code + " " + (info == null ? null : info.getAddress(context)));
        // inside China the AMap search answers later; outside it Android's Geocoder answers at once
        resolver.reverseGeocode(SQUARE[0], SQUARE[1], keep);
        // Nothing arrives yet for the square; its answer comes only when the main looper runs.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        resolver.reverseGeocode(BERLIN[0], BERLIN[1], keep);
        // This point matches no fake place and comes back as code -1 with no info.
        resolver.reverseGeocode(-33.9, 18.4, keep);
        // With no active network, even the Berlin lookup comes back as -1 with no info.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        resolver.reverseGeocode(BERLIN[0], BERLIN[1], keep);
        assertEquals(Arrays.asList("0 Tiananmen Square, Dongcheng, Beijing", "0 Pariser Platz, Berlin", "-1 null", "-1 null"), results);
    }

    // ---- helpers

    private static Address place(String name, String addressLine, double[] spot) {
        // Adapts a coordinate pair to FakeGeocoder.place.
        return FakeGeocoder.place(name, addressLine, spot[0], spot[1]);
    }

    private static String region(String name, double[] spot, int status) {
        // Every region gets radius 200 and uses its name as its address. Locale.US keeps the
        // decimal point a dot, so the JSON stays valid under any default locale.
        return String.format(Locale.US, "{\"name\":\"%s\",\"address\":\"%s\",\"latitude\":%f,\"longitude\":%f,\"radius\":200,\"status\":%d}",
                name, name, spot[0], spot[1], status);
    }

    /** The locator as the server has it, stored as the app stores the locator list. */
    private Locator storedLocator() throws IOException {
        // Reads through the v1 API, while regions are written through v2 in the list test.
        Locator locator = JsonParser.fromJson(call("GET", "api/v1/locators/" + uuid, null).get("locator").toString(), Locator.class);
        // The same instance is returned for use as the activity extra, so callers can change it,
        // as the SOS test does with its position.
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(locator);
        return locator;
    }

    private JsonArray serverRegions() throws IOException {
        // Reads the server's current regions fresh on every call, so waitFor can poll it.
        return call("GET", "api/v1/locators/" + uuid, null).getAsJsonObject("locator").getAsJsonArray("safe_regions");
    }

    /** An installed app that shows geo: links. */
    private static void mapApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The activity must exist before intent filters can be attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        // The geo filter lets a VIEW intent with a geo URI resolve to this app. The launcher
        // filter also makes it a launchable app.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (IntentFilter filter : new IntentFilter[]{geo, launcher}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private static MapView mapView(BaseActivity screen) {
        // The map fragment's root view is the MapView itself.
        return (MapView) screen.getSupportFragmentManager().findFragmentByTag(MapBaseFragment.TAG).getView();
    }
}
