package com.wellelio.nutale.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellelio.nutale.AppDriver;
import com.wellelio.nutale.NutaleApplication;
import com.wellelio.nutale.R;
import com.wellelio.nutale.ServerTestBase;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Notice;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.push.PushManager;
import com.wellelio.nutale.push.umeng.UmengPushIntentService;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.ui.AboutActivity;
import com.wellelio.nutale.ui.DialogBoxForPushActivity;
import com.wellelio.nutale.ui.LoginActivity;
import com.wellelio.nutale.ui.MainActivity;
import com.wellelio.nutale.ui.NotificationCenterActivity;
import com.wellelio.nutale.ui.NotificationDetailActivity;
import com.wellelio.nutale.ui.SOSLocationActivity;
import com.wellelio.nutale.ui.WebViewActivity;
import com.wellelio.nutale.ui.fragment.MapBaseFragment;
import com.wellelio.nutale.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification centre, push registration and messages from the vendors' SDKs, and the session
 * dialogs, against the replacement server. The server sends no pushes: a test takes a notice as the
 * server lists it and hands it to a vendor's receiver, as that vendor's SDK would.
 */
public class NoticesAndPushTest extends ServerTestBase {

    private static final String IMEI = "860000000000001";
    private static final double[] SQUARE = {39.9055, 116.3976};
    private static final double[] JINGSHAN = {39.9250, 116.3960};

    private final Application app = RuntimeEnvironment.getApplication();
    private String locatorUuid;

    @Before
    public void userWithThePushTokenPending() throws Exception {
        NutaleApplication.appInBackground = true;
        waitForDatabase();
        // the push client registered in onCreate; its token went up before anyone logged in
        waitFor(() -> ReflectionHelpers.<Boolean>getField(PushManager.getInstance(), "tokenPending"));
        token = call("POST", "dev/users", "{\"country_code\":\"86\",\"phone_number\":\"13800000001\",\"password\":\"secret1\"}")
                .get("access_token").getAsString();
    }

    @After
    public void backgroundAgain() {
        NutaleApplication.appInBackground = true;
    }

    @Test
    public void notificationCenterPagesOpensMarksReadAndDeletes() throws Exception {
        Locator locator = signIn("");
        report(IMEI, "\"events\":[{\"type\":2}]");
        waitForSecond(1);
        StringBuilder events = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            events.append("{\"type\":16},");
        }
        report(IMEI, "\"events\":[" + events + "{\"type\":1},{\"type\":7,\"content\":\"Hi\"},{\"type\":1},{\"type\":3},{\"type\":3}]");
        // the next page asks for notices older than the last one shown, once that second is past
        waitForSecond(3);

        NotificationCenterActivity screen = Robolectric.buildActivity(NotificationCenterActivity.class,
                new Intent(app, NotificationCenterActivity.class).putExtra("locator", locator)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        // newest first: the two shift alerts merge; the shake before the SMS is not merged into it
        assertEquals(19 + 1, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.notification_times, 2), text(row(list, 0), R.id.tv_desc));
        assertEquals(app.getString(R.string.setting_list_name_shake), text(row(list, 1), R.id.tv_name));
        assertEquals("Hi", text(row(list, 2), R.id.tv_desc));
        assertEquals(app.getString(R.string.setting_list_name_shake), text(row(list, 3), R.id.tv_name));

        // scrolling to the end loads the older page, and then an empty one
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 20 + 1);
        list.scrollToPosition(20);
        waitFor(() -> toasts(R.string.text_loading_finish) == 1);
        assertEquals(app.getString(R.string.setting_list_name_dismantle), text(row(list, 19), R.id.tv_name));

        row(list, 19).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        ArrayList<Notice> group = (ArrayList<Notice>) detail.getSerializableExtra("notice");
        assertEquals(2, group.get(0).type);
        RecyclerView detailList = Robolectric.buildActivity(NotificationDetailActivity.class, detail).setup().get().findViewById(R.id.rv_list);
        assertEquals(1, detailList.getAdapter().getItemCount());
        waitFor(() -> serverNotices(group.get(0).createTime + 1).get(0).getAsJsonObject().get("status").getAsInt() == 1);
        waitFor(() -> row(list, 19).findViewById(R.id.iv_red_point).getVisibility() == View.GONE);

        report(IMEI, "\"events\":[{\"type\":17}]");
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        row(list, 0).findViewById(R.id.cb_choice).performClick();
        // scrolled down and back, its row is recycled for other groups
        list.scrollBy(0, 3 * list.getHeight());
        list.scrollBy(0, -3 * list.getHeight());
        screen.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> toasts(R.string.toast_delete_success) == 1);
        // reloaded: the notice that came meanwhile is first, the deleted shift alerts are gone
        waitFor(() -> list.getAdapter().getItemCount() == 20 + 1);
        assertEquals(app.getString(R.string.notification_type_name_shutdown), text(row(list, 0), R.id.tv_name));
        assertEquals(app.getString(R.string.setting_list_name_shake), text(row(list, 1), R.id.tv_name));
        for (JsonElement notice : serverNotices(now() + 60)) {
            assertTrue(notice.getAsJsonObject().get("type").getAsInt() != 3);
        }
        // once the list had ended, rebinding its end (after the read) asked for no page again
        assertEquals(1, toasts(R.string.text_loading_finish));
    }

    @Test
    public void tokenRefusedBeforeLoginIsUploadedAfterLoginAndPushTurnedOn() throws Exception {
        // the 202 answer to the upload before login opens no session-expired dialog
        assertNull(shadowOf(app).getNextStartedActivity());
        String umengToken = app.getSharedPreferences("umeng_push", Context.MODE_PRIVATE).getString("device_token", null);

        AppDriver driver = new AppDriver();
        driver.launch(new Intent(app, MainActivity.class));
        FragmentActivity login = (FragmentActivity) driver.waitFor(() -> driver.top() instanceof LoginActivity);
        waitFor(() -> !umengEnabled());
        ((TextView) login.findViewById(R.id.tv_country)).setText("+86");
        ((TextView) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((TextView) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        driver.waitFor(() -> !(driver.top() instanceof LoginActivity));

        waitFor(() -> serverUser().has("pushToken") && umengToken.equals(serverUser().get("pushToken").getAsString()));
        assertEquals("4", serverUser().get("pushType").getAsString());
        waitFor(this::umengEnabled);
    }

    @Test
    public void alertInBackgroundBecomesASystemNotification() throws Exception {
        signIn("");
        report(IMEI, "\"events\":[{\"type\":3}]");
        // pushed twice within a second: a notification each
        waitForSecond(1);
        xiaomiPassThrough(alert(newestNotice()));
        xiaomiPassThrough(alert(newestNotice()));
        assertEquals(2, notifications().size());
        Notification shift = notifications().get(0);
        assertEquals(app.getString(R.string.alert_shift, "Car"), shift.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_15s), shift.sound);
        assertEquals(MainActivity.class.getName(), shadowOf(shift.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(PreferenceUtils.isNewNotification(app));

        notificationManager().cancelAll();
        report(IMEI, "\"events\":[{\"type\":7,\"content\":\"Fuel low\"}]");
        xiaomiPassThrough(alert(newestNotice()));
        Notification sms = notifications().get(0);
        assertEquals("Fuel low", sms.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(sms.sound);
        assertTrue((sms.defaults & Notification.DEFAULT_SOUND) != 0);

        // notices with their own links: each notification opens its own
        notificationManager().cancelAll();
        for (String url : new String[]{"https://news.example/maps", "https://news.example/roads"}) {
            report(IMEI, "\"events\":[{\"type\":8,\"title\":\"Update\",\"content\":\"New maps\",\"url\":\"" + url + "\"}]");
            xiaomiPassThrough(alert(newestNotice()));
        }
        List<String> opened = new ArrayList<>();
        for (Notification notice : notifications()) {
            Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
            assertEquals(WebViewActivity.class.getName(), tap.getComponent().getClassName());
            opened.add(tap.getStringExtra("url"));
        }
        Collections.sort(opened);
        assertEquals(Arrays.asList("https://news.example/maps", "https://news.example/roads"), opened);
    }

    @Test
    public void alertInForegroundOpensTheNoticeDialogAndSosOpensTheLocation() throws Exception {
        signIn("");
        NutaleApplication.appInBackground = false;
        report(IMEI, "\"events\":[{\"type\":4}]");
        umengMessage(alert(newestNotice()));
        FragmentActivity dialog = pushDialog();
        assertEquals(app.getString(R.string.alert_power_off, "Car"), text(dialog, "baseDialog", R.id.tv_message));

        report(IMEI, "\"positions\":[" + position(SQUARE, now(), 0) + "],\"events\":[{\"type\":15}]");
        umengMessage(alert(newestNotice()));
        // turned while the SOS dialog shows: the dialog is shown again
        FragmentActivity sos = Robolectric.buildActivity(DialogBoxForPushActivity.class, shadowOf(app).getNextStartedActivity()).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notification_type_name_sos_desc, "Car"), text(sos, "showLocatorSOS", R.id.tv_dialog_content));
        button(sos, "showLocatorSOS").performClick();
        Intent location = shadowOf(app).getNextStartedActivity();
        assertEquals(SOSLocationActivity.class.getName(), location.getComponent().getClassName());
        Locator shown = (Locator) location.getSerializableExtra("locator");
        assertEquals(locatorUuid, shown.uuid);
        assertEquals(SQUARE[0], shown.device.position.latitude, 1e-6);
    }

    @Test
    public void backFromTheBackgroundAnAlertOpensTheNoticeDialog() throws Exception {
        signIn("");
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        screen.pause().stop();
        ((NutaleApplication) app).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        runService("com.wellelio.nutale.action.app.background");
        assertTrue(NutaleApplication.appInBackground);

        // back from recents to the stopped screen
        screen.start().resume();
        runService("com.wellelio.nutale.action.app.foreground");
        report(IMEI, "\"events\":[{\"type\":4}]");
        umengMessage(alert(newestNotice()));
        assertEquals(app.getString(R.string.alert_power_off, "Car"), text(pushDialog(), "baseDialog", R.id.tv_message));
    }

    @Test
    public void positionResponseMovesTheMarkerOnTheMainMap() throws Exception {
        signIn(",\"positions\":[" + position(SQUARE, now(), 0) + "]");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MapView map = (MapView) main.getSupportFragmentManager().findFragmentByTag(MapBaseFragment.TAG).getView();
        List<Marker> markers = ReflectionHelpers.getField(map.getMap(), "markers");
        waitFor(() -> markers.size() == 1 && near(markers.get(0).getPosition(), SQUARE));

        String response = "{\"event\":\"position_response\",\"locator\":{\"uuid\":\"" + locatorUuid + "\"},\"position\":" + position(JINGSHAN, now(), 0) + "}";
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msg_data", URLEncoder.encode(response, "UTF-8").getBytes(StandardCharsets.UTF_8)));
        runService();
        waitFor(() -> near(markers.get(0).getPosition(), JINGSHAN));
        assertEquals(1, markers.size());
    }

    @Test
    public void expiredTokenShowsTheDialogLogsOutAndReturnsToLogin() throws Exception {
        Locator locator = signIn("");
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
        String url = upload("app.apk", apk);
        call("POST", "dev/settings", "{\"version\":{\"versionName\":\"2.0\",\"versionCode\":\"2\",\"downloadUrl\":\"" + url
                + "\",\"description\":\"Faster maps\",\"min_version_code\":2}}");
        Locator locator = signIn("");
        AppDriver driver = new AppDriver();
        driver.launch(new Intent(app, NotificationCenterActivity.class).putExtra("locator", locator));
        FragmentActivity dialog = (FragmentActivity) driver.waitFor(() -> driver.top() instanceof DialogBoxForPushActivity);
        assertEquals(app.getString(R.string.text_force_upgrade), text(dialog, "baseDialog", R.id.tv_title));
        assertEquals("Faster maps", text(dialog, "baseDialog", R.id.tv_message));

        button(dialog, "baseDialog").performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> install[0] != null || (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    // ---- helpers

    /** A signed-in user with the device "Car" (and what else it reports) bound and stored, as after a login. */
    private Locator signIn(String deviceReport) throws Exception {
        User user = com.wellelio.nutale.JsonParser.fromJson(call("GET", "api/v1/user/profile", null).get("user").toString(), User.class);
        DatabaseHolder.getInstance().getDatabase().userDao().insert(user);
        ApiClient.clearServices();
        report(IMEI, "\"register\":{\"model\":\"G1\",\"name\":\"Car\"}" + deviceReport);
        locatorUuid = bindDevice(IMEI).get("uuid").getAsString();
        Locator locator = com.wellelio.nutale.JsonParser.fromJson(call("GET", "api/v1/locators/" + locatorUuid, null)
                .get("locator").toString(), Locator.class);
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(locator);
        return locator;
    }

    /** Sleeps until the clock's second has moved on by that many. */
    private static void waitForSecond(int seconds) throws InterruptedException {
        long until = now() + seconds;
        while (now() < until) {
            Thread.sleep(50);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The server's page of notices older than endTime (the newest ones for a time to come). */
    private JsonArray serverNotices(long endTime) throws Exception {
        return call("GET", "api/v2/notices/list?locator_uuid=" + locatorUuid + "&end_time=" + endTime, null).getAsJsonArray("notices");
    }

    private JsonObject newestNotice() throws Exception {
        return serverNotices(now() + 60).get(0).getAsJsonObject();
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
        runService("com.wellelio.nutale.action.push.message");
    }

    /** Runs NutaleService on each intent started for it, as the system would, until one with that action has run. */
    private void runService(String action) throws Exception {
        boolean[] done = new boolean[1];
        waitFor(() -> {
            for (Intent next; !done[0] && (next = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(NutaleService.class, next).create().startCommand(0, 1);
                done[0] = action.equals(next.getAction());
            }
            return done[0];
        });
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** The in-app dialog NutaleService opened for a notice. */
    private FragmentActivity pushDialog() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogBoxForPushActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("type", 0));
        FragmentActivity dialog = Robolectric.buildActivity(DialogBoxForPushActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String text(FragmentActivity screen, String tag, int id) {
        return text(dialog(screen, tag).getView(), id);
    }

    private static View button(FragmentActivity screen, String tag) {
        return dialog(screen, tag).getView().findViewById(R.id.btn_positive);
    }

    /** The list's row at that position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int toasts(int text) {
        int count = 0;
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (app.getString(text).equals(text(toast.getView(), R.id.tv_toast_text))) {
                count++;
            }
        }
        return count;
    }
}
