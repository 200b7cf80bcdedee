package com.wellelio.nutale.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bingerz.android.countrycodepicker.CountryCode;
import com.bingerz.android.countrycodepicker.CountryCodePicker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellelio.nutale.AppTestBase;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.ui.fragment.SettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.ReplacementServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The locator settings screens against the replacement server, signed in with one bound device. */
public class SettingScreensTest extends AppTestBase {

    private static final String IMEI = "860000000000001";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ReplacementServer server;
    private String token;
    private String uuid;

    @Before
    public void signIn() throws Exception {
        server = ReplacementServer.start(0, folder.newFolder());
        ApiClient.baseUrl = server.baseUrl();
        waitForDatabase();
        JsonObject signUp = call("POST", "dev/users", "{\"country_code\":\"86\",\"phone_number\":\"13800000001\",\"password\":\"secret1\"}");
        token = signUp.get("access_token").getAsString();
        DatabaseHolder.getInstance().getDatabase().userDao().insert(com.wellelio.nutale.JsonParser.fromJson(signUp.get("user").toString(), User.class));
        ApiClient.clearServices();
        call("POST", "dev/settings", "{\"models\":{\"G1\":34,\"V1\":7}}");
    }

    @After
    public void stopServer() {
        server.stop();
        ApiClient.baseUrl = ApiClient.productionUrl;
    }

    @Test
    public void settingsShowTheRefreshedLocatorOpenEachRowAndUnbind() throws Exception {
        Locator stale = bind("V1");
        stale.alias = "Old van";
        stale.device.mobile = null;
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(stale);
        NutaleSettingActivity screen = open(NutaleSettingActivity.class, new Intent().putExtra("locator", stale));
        waitFor(() -> text(screen, R.id.tv_name).equals("Van"));
        assertEquals("(+86)13800000002", text(screen, R.id.tv_phone));

        Object[][] rows = {{R.id.rl_nutale_profile, NutaleProfileActivity.class, 1, -1}, {R.id.iv_list_ar, NutaleQRCodeActivity.class, 2, -1},
                {R.id.tv_setting_phone, OwnerPhoneActivity.class, 3, -1}, {R.id.tv_setting_shake, NutaleAlarmActivity.class, 4, 1},
                {R.id.tv_setting_power_off, NutaleAlarmActivity.class, 6, 3}, {R.id.tv_setting_displacement, NutaleAlarmActivity.class, 7, 4},
                {R.id.tv_setting_other, NutaleAlarmActivity.class, 8, 5}, {R.id.tv_setting_sleep, NutaleSleepActivity.class, 9, -1},
                {R.id.tv_setting_region, SafeRegionManageActivity.class, 10, -1}};
        for (Object[] row : rows) {
            screen.findViewById((Integer) row[0]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(((Class<?>) row[1]).getName(), started.intent.getComponent().getClassName());
            assertEquals(row[2], started.requestCode & 0xffff);
            assertEquals(row[3], started.intent.getIntExtra("type", -1));
            assertEquals(uuid, ((Locator) started.intent.getSerializableExtra("locator")).uuid);
        }

        screen.findViewById(R.id.tv_setting_unbind).performClick();
        confirm(screen);
        waitFor(() -> screen.isFinishing() && screen.getLocatorManager().getLocator(uuid) == null);
        assertEquals(0, call("GET", "api/v2/locators", null).getAsJsonArray("locators").size());
    }

    @Test
    public void g1SettingsBeepAndShutDown() throws Exception {
        NutaleSettingActivity screen = open(NutaleSettingActivity.class, new Intent().putExtra("locator", stored(bind("G1"))));
        screen.findViewById(R.id.tv_setting_call).performClick();
        confirm(screen);
        waitFor(() -> screen.getString(R.string.toast_send_success).equals(lastToast()));

        assertEquals(screen.getString(R.string.btn_shutdown), text(screen, R.id.tv_setting_shutdown));
        screen.findViewById(R.id.tv_setting_shutdown).performClick();
        confirm(screen);
        waitFor(() -> screen.getString(R.string.toast_request_shutdown_finish).equals(lastToast()));
        assertEquals(1, serverLocator().getAsJsonObject("device").get("shutdown").getAsInt());

        call("POST", "device/report", "{\"imei\":\"" + IMEI + "\",\"online\":0}");
        screen.findViewById(R.id.tv_setting_shutdown).performClick();
        confirm(screen);
        waitFor(() -> screen.getString(R.string.toast_gps_offline).equals(lastToast()));
    }

    @Test
    public void profileRenameSimNumberAndAvatarReachTheServer() throws Exception {
        NutaleSettingActivity settings = open(NutaleSettingActivity.class, new Intent().putExtra("locator", stored(bind("V1"))));
        settings.findViewById(R.id.rl_nutale_profile).performClick();
        NutaleProfileActivity screen = Robolectric.buildActivity(NutaleProfileActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(IMEI, text(screen, R.id.tv_imei_text));
        assertEquals("2.1", text(screen, R.id.tv_firmware_text));

        screen.findViewById(R.id.tv_name).performClick();
        input(screen, "input_name", "Blue van");
        waitFor(() -> text(screen, R.id.tv_name_text).equals("Blue van"));
        assertEquals("Blue van", serverLocator().get("alias").getAsString());
        waitFor(() -> text(settings, R.id.tv_name).equals("Blue van"));

        screen.findViewById(R.id.tv_mobile).performClick();
        input(screen, "input_mobile", "13900000003");
        waitFor(() -> text(screen, R.id.tv_mobile_text).equals("(+86)13900000003"));
        waitFor(() -> text(settings, R.id.tv_phone).equals("(+86)13900000003"));

        // gallery, then the crop screen, then the upload
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.tv_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File picked = folder.newFile("picked.png");
        Files.write(picked.toPath(), image);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(crop.getData().getPath()).toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        waitFor(() -> serverLocator().getAsJsonObject("device").has("avatar_url"));
        String avatarUrl = serverLocator().getAsJsonObject("device").get("avatar_url").getAsString();
        try (okhttp3.Response file = new OkHttpClient().newCall(new Request.Builder().url(avatarUrl).build()).execute()) {
            assertArrayEquals(image, file.body().bytes());
        }
        waitFor(() -> avatarUrl.equals(screen.getLocatorManager().getLocator(uuid).getAvatar()));
    }

    @Test
    public void qrCodeShowsTheBindingUrl() throws Exception {
        Locator locator = bind("V1");
        NutaleQRCodeActivity screen = open(NutaleQRCodeActivity.class, new Intent().putExtra("locator", locator));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(locator.getBindingUrl(), text);
        assertTrue(text.startsWith(server.baseUrl() + "bind/"));
    }

    @Test
    public void ownerPhoneIsSavedAndShownAgain() throws Exception {
        Locator locator = stored(bind("V1"));
        OwnerPhoneActivity screen = open(OwnerPhoneActivity.class, new Intent().putExtra("locator", locator));
        ((TextView) screen.findViewById(R.id.et_name)).setText("Li Lei");
        screen.findViewById(R.id.tv_country).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(CountryCodePicker.EXTRA_CODE, new CountryCode("China", "CN", 86)));
        ((TextView) screen.findViewById(R.id.et_phone)).setText("1391234");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(submit(screen).isEnabled());
        ((TextView) screen.findViewById(R.id.et_phone)).setText("13912345678");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(submit(screen).isEnabled());
        shadowOf(screen).clickMenuItem(R.id.action_submit);

        waitFor(screen::isFinishing);
        JsonObject owner = serverLocator().getAsJsonObject("device").getAsJsonObject("owner");
        assertEquals("Li Lei", owner.get("name").getAsString());
        assertEquals("{\"country_code\":\"86\",\"phone_number\":\"13912345678\",\"expire_time\":0}",
                owner.getAsJsonArray("mobiles").get(0).toString());
        waitFor(() -> screen.getLocatorManager().getLocator(uuid).isValidOwner());
        OwnerPhoneActivity again = open(OwnerPhoneActivity.class, new Intent().putExtra("locator", screen.getLocatorManager().getLocator(uuid)));
        assertEquals("Li Lei", text(again, R.id.et_name));
        assertEquals("+86", text(again, R.id.tv_country));
        assertEquals("13912345678", text(again, R.id.et_phone));
    }

    @Test
    public void sleepSettingsAreSaved() throws Exception {
        NutaleSleepActivity screen = open(NutaleSleepActivity.class, new Intent().putExtra("locator", stored(bind("V1"))));
        screen.findViewById(R.id.cb_sleep_switch).performClick();
        waitFor(() -> serverLocator().getAsJsonObject("device").getAsJsonObject("sleep_time").get("switch").getAsInt() == 1);

        screen.findViewById(R.id.tv_sleep_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = dialog(screen, "set_time").getView();
        ((NumberPicker) picker.findViewById(R.id.np_start_hour)).setValue(23);
        ((NumberPicker) picker.findViewById(R.id.np_end_hour)).setValue(6);
        picker.findViewById(R.id.btn_positive).performClick();
        waitFor(() -> text(screen, R.id.tv_sleep_time).equals(screen.getString(R.string.sleep_time, "23:00--6:00")));
        JsonObject period = serverLocator().getAsJsonObject("device").getAsJsonObject("sleep_time").getAsJsonArray("sleep_times").get(0).getAsJsonObject();
        assertEquals(23, period.get("start_time").getAsInt());
        assertEquals(6, period.get("end_time").getAsInt());
        assertEquals(127, period.get("repeat_time").getAsInt());
        assertEquals(1, serverLocator().getAsJsonObject("device").getAsJsonObject("sleep_time").get("switch").getAsInt());

        long now = System.currentTimeMillis() / 1000;
        screen.findViewById(R.id.cb_track_switch).performClick();
        waitFor(() -> serverLocator().getAsJsonObject("device").get("track_time").getAsLong() >= now + 3600);
        waitFor(() -> !text(screen, R.id.tv_track_time).isEmpty());
        screen.findViewById(R.id.cb_track_switch).performClick();
        waitFor(() -> serverLocator().getAsJsonObject("device").get("track_time").getAsLong() == 0);
        waitFor(() -> screen.getLocatorManager().getLocator(uuid).device.silenceTime.silences.get(0).startTime == 23);
    }

    @Test
    public void alarmsToggleChannelsAndSaveTheAlarmPhone() throws Exception {
        call("POST", "dev/settings", "{\"alarm_telephone\":[{\"country_code\":\"86\",\"phone_number\":\"4008001234\"}]}");
        NutaleSettingActivity settings = open(NutaleSettingActivity.class, new Intent().putExtra("locator", stored(bind("V1"))));
        // type from the settings row -> switch id -> server list
        Object[][] toggles = {{R.id.tv_setting_shake, R.id.cb_app_alarm_switch, "alert_shake", 1}, {R.id.tv_setting_shake, R.id.cb_phone_alarm_switch, "alert_shake", 3},
                {R.id.tv_setting_power_off, R.id.cb_sms_alarm_switch, "alert_acc_poweroff", 2}, {R.id.tv_setting_displacement, R.id.cb_app_alarm_switch, "alert_shift", 1},
                {R.id.tv_setting_other, R.id.cb_mode_change_alarm_switch, "alert_mode", 1}, {R.id.tv_setting_other, R.id.cb_low_power_alarm_switch, "alert_low_power", 1}};
        for (Object[] toggle : toggles) {
            settings.findViewById((Integer) toggle[0]).performClick();
            NutaleAlarmActivity screen = Robolectric.buildActivity(NutaleAlarmActivity.class,
                    shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
            screen.findViewById((Integer) toggle[1]).performClick();
            waitFor(() -> alert(serverLocator().getAsJsonObject("device"), (String) toggle[2], (Integer) toggle[3]) == 1);
            // saved locally, so the settings screen, which the next alarm screen starts from, follows
            waitFor(() -> alert(shownDevice(settings), (String) toggle[2], (Integer) toggle[3]) == 1);
        }
        assertEquals(1, alert(serverLocator().getAsJsonObject("device"), "alert_shake", 1));
        assertEquals(0, alert(serverLocator().getAsJsonObject("device"), "alert_shake", 2));

        // dismantle (type 2) has no settings row
        NutaleAlarmActivity dismantle = open(NutaleAlarmActivity.class,
                new Intent().putExtra("locator", settings.getLocatorManager().getLocator(uuid)).putExtra("type", 2));
        assertEquals(settings.getString(R.string.setting_list_name_dismantle), ((Toolbar) dismantle.findViewById(R.id.toolbar)).getTitle().toString());
        dismantle.findViewById(R.id.cb_sms_alarm_switch).performClick();
        waitFor(() -> alert(serverLocator().getAsJsonObject("device"), "alert_dismantle", 2) == 1);
        assertEquals(1, alert(serverLocator().getAsJsonObject("device"), "alert_shift", 1));

        dismantle.findViewById(R.id.btn_save_phone).performClick();
        Intent contact = shadowOf(dismantle).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        ArrayList<ContentValues> data = contact.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        assertEquals("4008001234", data.get(1).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    // ---- helpers

    /** Registers the device as a model, reports it online with its SIM number, binds it and returns the locator. */
    private Locator bind(String model) throws Exception {
        call("POST", "device/report", "{\"imei\":\"" + IMEI + "\",\"register\":{\"model\":\"" + model + "\",\"name\":\"Van\",\"firmware\":\"2.1\"},"
                + "\"online\":1,\"mobile\":{\"country_code\":\"86\",\"phone_number\":\"13800000002\"}}");
        JsonObject locator = call("POST", "api/v1/locators/imei", "{\"imei\":\"" + IMEI + "\"}").getAsJsonObject("locator");
        uuid = locator.get("uuid").getAsString();
        return com.wellelio.nutale.JsonParser.fromJson(locator.toString(), Locator.class);
    }

    /** Stored as the app stores the locator list, which the settings screens observe. */
    private static Locator stored(Locator locator) {
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(locator);
        return locator;
    }

    private JsonObject serverLocator() throws Exception {
        return call("GET", "api/v1/locators/" + uuid, null).getAsJsonObject("locator");
    }

    /** The device of the locator the settings screen shows, in its JSON form. */
    private static JsonObject shownDevice(NutaleSettingActivity settings) {
        SettingFragment fragment = (SettingFragment) settings.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        return new Gson().toJsonTree(fragment.locator.device).getAsJsonObject();
    }

    private static int alert(JsonObject device, String list, int channel) {
        for (JsonElement e : device.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("type").getAsInt() == channel) return e.getAsJsonObject().get("status").getAsInt();
        }
        return -1;
    }

    private JsonObject call(String method, String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) request.header("Authorization", "Basic " + token);
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(body.toString(), 0, body.get("ret").getAsInt());
            return body;
        }
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static DialogFragment dialog(FragmentActivity screen, String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void confirm(FragmentActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        dialog(screen, "baseDialog").getView().findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void input(FragmentActivity screen, String tag, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog(screen, tag).getView();
        EditText edit = (EditText) ((ViewGroup) view.findViewById(R.id.fl_dialog_content)).getChildAt(0);
        edit.setText(text);
        view.findViewById(R.id.btn_positive).performClick();
    }

    private static android.view.MenuItem submit(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_submit);
    }

    private static String lastToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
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
