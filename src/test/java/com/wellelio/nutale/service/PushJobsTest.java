package com.wellelio.nutale.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.UmengMessageService;
import com.wellelio.nutale.AppDriver;
import com.wellelio.nutale.AppTestBase;
import com.wellelio.nutale.NutaleApplication;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.push.PushManager;
import com.wellelio.nutale.push.umeng.UmengPushIntentService;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.ui.DialogBoxForPushActivity;
import com.wellelio.nutale.ui.LoginActivity;
import com.wellelio.nutale.ui.MainActivity;
import com.wellelio.nutale.ui.NotificationCenterActivity;
import com.wellelio.nutale.ui.SOSLocationActivity;
import com.wellelio.nutale.ui.WebViewActivity;
import com.wellelio.nutale.ui.fragment.MapBaseFragment;
import com.wellelio.nutale.util.GeoUtils;
import com.wellelio.nutale.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.ReplacementServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push registration and messages from the three vendors' SDKs, and the session dialogs, against the
 * replacement server. The server sends no pushes: a test takes a notice as the server lists it and
 * hands it to a vendor's receiver, as that vendor's SDK would.
 */
public class PushJobsTest extends AppTestBase {

    private static final String IMEI = "860000000000001";
    private static final double[] SQUARE = {39.9055, 116.3976};
    private static final double[] JINGSHAN = {39.9250, 116.3960};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File serverDir;
    private ReplacementServer server;
    private String token;
    private String locatorUuid;

    @Before
    public void startServer() throws Exception {
        NutaleApplication.appInBackground = true;
        serverDir = folder.newFolder();
        server = ReplacementServer.start(0, serverDir);
        ApiClient.baseUrl = server.baseUrl();
        ApiClient.clearServices();
        waitForDatabase();
        // the push client registered in onCreate; its token goes up before anyone logged in
        waitFor(() -> ReflectionHelpers.<Boolean>getField(PushManager.getInstance(), "tokenPending"));
        token = call("POST", "dev/users", "{\"country_code\":\"86\",\"phone_number\":\"13800000001\",\"password\":\"secret1\"}")
                .get("access_token").getAsString();
    }

    @After
    public void stopServer() {
        server.stop();
        ApiClient.baseUrl = ApiClient.productionUrl;
        NutaleApplication.appInBackground = true;
    }

    @Test
    public void tokenRefusedBeforeLoginIsUploadedAfterLoginAndPushTurnedOn() throws Exception {
        // the 202 answer to the upload before login opens no session-expired dialog
        assertNull(shadowOf(app).getNextStartedActivity());
        String umengToken = app.getSharedPreferences("umeng_push", Context.MODE_PRIVATE).getString("device_token", null);

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        waitFor(() -> !umengEnabled());
        ((TextView) login.findViewById(R.id.tv_country)).setText("+86");
        ((TextView) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((TextView) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);

        waitFor(() -> umengToken.equals(serverUser().get("pushToken").getAsString()));
        assertEquals("4", serverUser().get("pushType").getAsString());
        waitFor(this::umengEnabled);
    }

    @Test
    public void alertInBackgroundBecomesASystemNotification() throws Exception {
        signIn();
        report("\"events\":[{\"type\":3}]");
        xiaomiPassThrough(alert(newestNotice()));
        Notification shift = notification();
        assertEquals(app.getString(R.string.alert_shift, "Car"), shift.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_15s), shift.sound);
        assertEquals(MainActivity.class.getName(), shadowOf(shift.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(PreferenceUtils.isNewNotification(app));

        report("\"events\":[{\"type\":7,\"content\":\"Fuel low\"}]");
        xiaomiPassThrough(alert(newestNotice()));
        Notification sms = notification();
        assertEquals("Fuel low", sms.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(sms.sound);
        assertTrue((sms.defaults & Notification.DEFAULT_SOUND) != 0);

        report("\"events\":[{\"type\":8,\"title\":\"Update\",\"content\":\"New maps\",\"url\":\"https://news.example/maps\"}]");
        xiaomiPassThrough(alert(newestNotice()));
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://news.example/maps", tap.getStringExtra("url"));
    }

    @Test
    public void alertInForegroundOpensTheNoticeDialogAndSosOpensTheLocation() throws Exception {
        signIn();
        NutaleApplication.appInBackground = false;
        report("\"events\":[{\"type\":4}]");
        umengMessage(alert(newestNotice()));
        FragmentActivity dialog = pushDialog(3);
        assertEquals(app.getString(R.string.alert_power_off, "Car"), text(dialog, "baseDialog", R.id.tv_message));

        report("\"positions\":[" + position(SQUARE) + "],\"events\":[{\"type\":15}]");
        umengMessage(alert(newestNotice()));
        FragmentActivity sos = pushDialog(3);
        assertEquals(app.getString(R.string.notification_type_name_sos_desc, "Car"), text(sos, "showLocatorSOS", R.id.tv_dialog_content));
        button(sos, "showLocatorSOS").performClick();
        Intent location = shadowOf(app).getNextStartedActivity();
        assertEquals(SOSLocationActivity.class.getName(), location.getComponent().getClassName());
        Locator shown = (Locator) location.getSerializableExtra("locator");
        assertEquals(locatorUuid, shown.uuid);
        assertEquals(SQUARE[0], shown.device.position.latitude, 1e-9);
    }

    @Test
    public void positionResponseMovesTheMarkerOnTheMainMap() throws Exception {
        report("\"positions\":[" + position(SQUARE) + "]");
        signIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MapView map = (MapView) main.getSupportFragmentManager().findFragmentByTag(MapBaseFragment.TAG).getView();
        List<Marker> markers = ReflectionHelpers.getField(map.getMap(), "markers");
        waitFor(() -> markers.size() == 1 && near(markers.get(0).getPosition(), SQUARE));

        String response = "{\"event\":\"position_response\",\"locator\":{\"uuid\":\"" + locatorUuid + "\"},\"position\":" + position(JINGSHAN) + "}";
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msg_data", URLEncoder.encode(response, "UTF-8").getBytes(StandardCharsets.UTF_8)));
        runService();
        waitFor(() -> near(markers.get(0).getPosition(), JINGSHAN));
        assertEquals(1, markers.size());
    }

    @Test
    public void expiredTokenShowsTheDialogLogsOutAndReturnsToLogin() throws Exception {
        Locator locator = signIn();
        call("POST", "api/v1/user/logout", null);
        AppDriver driver = new AppDriver();
        driver.launch(new Intent(app, NotificationCenterActivity.class).putExtra("locator", locator));
        FragmentActivity dialog = (FragmentActivity) driver.waitFor(() -> driver.top() instanceof DialogBoxForPushActivity);
        assertEquals(app.getString(R.string.msg_user_expired), text(dialog, "userAccessTokenExpire", R.id.tv_dialog_title));
        assertEquals("com.wellelio.nutale.action.logout", shadowOf(app).getNextStartedService().getAction());

        button(dialog, "userAccessTokenExpire").performClick();
        driver.waitFor(() -> driver.top() instanceof LoginActivity);
        waitFor(() -> UserRepository.getInstance().getUser() == null);
    }

    @Test
    public void forcedUpgradeShowsTheDescriptionAndDownloadsTheApk() throws Exception {
        byte[] apk = "PK\u0003\u0004 a new build".getBytes(StandardCharsets.UTF_8);
        String url = JsonParser.parseString(new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "dev/file?name=app.apk")
                .post(RequestBody.create(MediaType.get("application/octet-stream"), apk)).build()).execute().body().string())
                .getAsJsonObject().get("url").getAsString();
        call("POST", "dev/settings", "{\"version\":{\"versionName\":\"2.0\",\"versionCode\":\"2\",\"downloadUrl\":\"" + url
                + "\",\"description\":\"Faster maps\",\"min_version_code\":2}}");
        Locator locator = signIn();
        AppDriver driver = new AppDriver();
        driver.launch(new Intent(app, NotificationCenterActivity.class).putExtra("locator", locator));
        FragmentActivity dialog = (FragmentActivity) driver.waitFor(() -> driver.top() instanceof DialogBoxForPushActivity);
        assertEquals(app.getString(R.string.text_force_upgrade), text(dialog, "baseDialog", R.id.tv_title));
        assertEquals("Faster maps", text(dialog, "baseDialog", R.id.tv_message));

        new File(NutaleApplication.getInstance().getFileDir()).mkdirs();
        button(dialog, "baseDialog").performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    // ---- helpers

    /** A signed-in user with the device "Car" bound and stored, as after a login. */
    private Locator signIn() throws Exception {
        User user = com.wellelio.nutale.JsonParser.fromJson(call("GET", "api/v1/user/profile", null).get("user").toString(), User.class);
        DatabaseHolder.getInstance().getDatabase().userDao().insert(user);
        ApiClient.clearServices();
        report("\"register\":{\"model\":\"G1\",\"name\":\"Car\"},\"online\":1");
        locatorUuid = call("POST", "api/v1/locators/imei", "{\"imei\":\"" + IMEI + "\"}").getAsJsonObject("locator").get("uuid").getAsString();
        Locator locator = com.wellelio.nutale.JsonParser.fromJson(call("GET", "api/v1/locators/" + locatorUuid, null)
                .get("locator").toString(), Locator.class);
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(locator);
        return locator;
    }

    private JsonObject call(String method, String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path)
                .method(method, json == null && method.equals("GET") ? null : RequestBody.create(MediaType.get("application/json"), json == null ? "" : json))
                .header("Authorization", "Basic " + token);
        JsonObject body = JsonParser.parseString(new OkHttpClient().newCall(request.build()).execute().body().string()).getAsJsonObject();
        assertEquals(body.toString(), 0, body.get("ret").getAsInt());
        return body;
    }

    /** What the device sends on the server's device route. */
    private void report(String fields) throws Exception {
        call("POST", "device/report", "{\"imei\":\"" + IMEI + "\"," + fields + "}");
    }

    private static String position(double[] spot) {
        long now = System.currentTimeMillis() / 1000;
        return String.format(Locale.US, "{\"latitude\":%f,\"longitude\":%f,\"create_time\":%d,\"start_time\":%d,\"end_time\":0}",
                spot[0], spot[1], now, now);
    }

    private JsonObject newestNotice() throws Exception {
        return call("GET", "api/v2/notices/list?locator_uuid=" + locatorUuid + "&end_time=" + (System.currentTimeMillis() / 1000 + 60), null)
                .getAsJsonArray("notices").get(0).getAsJsonObject();
    }

    /** The push message the server would send for a new notice. */
    private static String alert(JsonObject notice) {
        notice.addProperty("event", "locator_alert");
        return notice.toString();
    }

    private JsonObject serverUser() throws Exception {
        JsonObject state = JsonParser.parseString(new String(Files.readAllBytes(new File(serverDir, "state.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        return state.getAsJsonObject("users").entrySet().iterator().next().getValue().getAsJsonObject();
    }

    private boolean umengEnabled() {
        return app.getSharedPreferences("umeng_push", Context.MODE_PRIVATE).getBoolean("enabled", true);
    }

    private void xiaomiPassThrough(String payload) throws Exception {
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", URLEncoder.encode(payload, "UTF-8")));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        runService();
    }

    private void umengMessage(String payload) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("custom", payload);
        JsonObject message = new JsonObject();
        message.addProperty("msg_id", "1");
        message.addProperty("display_type", "custom");
        message.add("body", body);
        Robolectric.buildService(UmengPushIntentService.class, new Intent(app, UmengPushIntentService.class)
                .putExtra("body", message.toString())).create().startCommand(0, 1);
        runService();
    }

    /** Runs NutaleService on what the push receiver handed it, as the system would. */
    private void runService() throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals("com.wellelio.nutale.action.push.message", started[0].getAction());
        Robolectric.buildService(NutaleService.class, started[0]).create().startCommand(0, 1);
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private FragmentActivity pushDialog(int type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogBoxForPushActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", 0));
        FragmentActivity dialog = Robolectric.buildActivity(DialogBoxForPushActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String text(FragmentActivity screen, String tag, int id) {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private static android.view.View button(FragmentActivity screen, String tag) {
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.btn_positive);
    }

    /** Where the map shows a WGS-84 spot (GCJ-02 inside China). */
    private static boolean near(LatLng shown, double[] spot) {
        double[] gcj = GeoUtils.wgs84ToGcj02(spot[0], spot[1]);
        return Math.abs(shown.latitude - gcj[0]) < 1e-5 && Math.abs(shown.longitude - gcj[1]) < 1e-5;
    }

    /** Runs the main looper, with the clock moving and the other threads working, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }
}
