/*
 * Robolectric tests that open the locator settings screens, click through them and check two
 * things: what the server stores and what the app keeps locally. The @Before step signs a user up
 * and registers device models. Each test then calls bind, which reports and binds one device and
 * records its uuid. Most tests also put the locator in the app database with stored(), because the
 * screens observe that list. Checks mostly poll with waitFor until the server JSON (through
 * serverLocator) and the screen or local copy show the change. serverLocator needs the uuid, so
 * bind must run first in every test.
 */
package com.wellelio.nutale.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bingerz.android.countrycodepicker.CountryCode;
import com.bingerz.android.countrycodepicker.CountryCodePicker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellelio.nutale.R;
import com.wellelio.nutale.ServerTestBase;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.ui.fragment.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The locator settings screens against the replacement server, signed in with one bound device. */
public class SettingScreensTest extends ServerTestBase {

    /**
     * Fifteen digits, because the report and IMEI bind routes refuse anything else. Every test
     * reports and binds this same device.
     */
    private static final String IMEI = "860000000000001";

    /**
     * Set by bind and read by serverLocator and most assertions. It stays null until bind has run
     * in the current test.
     */
    private String uuid;

    @Before
    public void signIn() throws Exception {
        // The password fits the rule of 6 to 16 letters or digits, so sign-up is not refused.
        signUp("{\"country_code\":\"86\",\"phone_number\":\"13800000001\",\"password\":\"secret1\"}");
        // A report marks a device supported only when its model is a key of this map, and the
        // mapped number becomes the device pid. Binding refuses unsupported models, so this must
        // run before bind. The post adds keys to the settings without dropping the others.
        call("POST", "dev/settings", "{\"models\":{\"G1\":34,\"V1\":7}}");
    }

    @Test
    public void settingsShowTheRefreshedLocatorOpenEachRowAndUnbind() throws Exception {
        // The alias and SIM number are changed before the locator is stored. The screen therefore
        // starts from stale data, and the next checks prove it refreshes from the server.
        Locator stale = bind("V1");
        stale.alias = "Old van";
        stale.device.mobile = null;
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(stale);
        NutaleSettingActivity screen = open(NutaleSettingActivity.class, new Intent().putExtra("locator", stale));
        // "Van" is the device name bind reports, which replaces the stored "Old van".
        waitFor(() -> text(screen, R.id.tv_name).equals("Van"));
        // The SIM number is shown as (+country code)number, built from the mobile that bind
        // reported.
        assertEquals("(+86)13800000002", text(screen, R.id.tv_phone));

        // Each row holds a clicked view, the screen it must start, the request code, and the
        // "type" extra. A type of -1 means the intent must carry no type, because getIntExtra then
        // returns its default.
        Object[][] rows = {{R.id.rl_nutale_profile, NutaleProfileActivity.class, 1, -1}, {R.id.iv_list_ar, NutaleQRCodeActivity.class, 2, -1},
                {R.id.tv_setting_phone, OwnerPhoneActivity.class, 3, -1}, {R.id.tv_setting_shake, NutaleAlarmActivity.class, 4, 1},
                {R.id.tv_setting_power_off, NutaleAlarmActivity.class, 6, 3}, {R.id.tv_setting_displacement, NutaleAlarmActivity.class, 7, 4},
                {R.id.tv_setting_other, NutaleAlarmActivity.class, 8, 5}, {R.id.tv_setting_sleep, NutaleSleepActivity.class, 9, -1},
                {R.id.tv_setting_region, SafeRegionManageActivity.class, 10, -1}};
        for (Object[] row : rows) {
            screen.findViewById((Integer) row[0]).performClick();
            // Robolectric only records started intents and never launches them, so each click
            // leaves exactly one intent to read here.
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(((Class<?>) row[1]).getName(), started.intent.getComponent().getClassName());
            // Requests started from a support fragment carry the fragment's index in the upper
            // bits of the request code. Only the low 16 bits hold the code the fragment passed.
            assertEquals(row[2], started.requestCode & 0xffff);
            assertEquals(row[3], started.intent.getIntExtra("type", -1));
            // The intent carries a serialized copy of the locator, so it is matched by uuid rather
            // than by identity.
            assertEquals(uuid, ((Locator) started.intent.getSerializableExtra("locator")).uuid);
        }

        screen.findViewById(R.id.tv_setting_unbind).performClick();
        confirm(screen);
        // Both conditions must hold: the screen closes, and the locator is gone from the local
        // store.
        waitFor(() -> screen.isFinishing() && screen.getLocatorManager().getLocator(uuid) == null);
        // The server list for the signed-in user must be empty too, so the unbind reached the
        // server and was not only local.
        assertEquals(0, call("GET", "api/v2/locators", null).getAsJsonArray("locators").size());
    }

    @Test
    public void unbindAnsweredAfterTheScreenLeftIsStillStored() throws Exception {
        NutaleSettingActivity screen = open(NutaleSettingActivity.class, new Intent().putExtra("locator", stored(bind("V1"))));
        screen.findViewById(R.id.tv_setting_unbind).performClick();
        confirm(screen);
        // a fragment removed at once is destroyed and detached, as when its screen closes
        FragmentManager manager = screen.getSupportFragmentManager();
        // commitNow removes the fragment synchronously, before the unbind response can arrive. The
        // wait below then proves that a late response still removes the locator locally.
        manager.beginTransaction().remove(manager.findFragmentById(R.id.contentFrame)).commitNow();
        waitFor(() -> screen.getLocatorManager().getLocator(uuid) == null);
    }

    @Test
    public void g1SettingsBeepAndShutDown() throws Exception {
        // A G1 model, which shows the beep and shutdown rows. bind reported the device online,
        // which the server requires before it queues a beep or shutdown.
        NutaleSettingActivity screen = open(NutaleSettingActivity.class, new Intent().putExtra("locator", stored(bind("G1"))));
        screen.findViewById(R.id.tv_setting_call).performClick();
        confirm(screen);
        waitFor(() -> screen.getString(R.string.toast_send_success).equals(lastToast()));

        assertEquals(screen.getString(R.string.btn_shutdown), text(screen, R.id.tv_setting_shutdown));
        screen.findViewById(R.id.tv_setting_shutdown).performClick();
        confirm(screen);
        waitFor(() -> screen.getString(R.string.toast_request_shutdown_finish).equals(lastToast()));
        // The server marks shutdown as 1 when it queues the command, which shows the request
        // really went out.
        assertEquals(1, serverLocator().getAsJsonObject("device").get("shutdown").getAsInt());

        // Once the device reports itself offline, the server refuses device commands. The second
        // shutdown must therefore end in the offline toast rather than the success one.
        report(IMEI, "\"online\":0");
        screen.findViewById(R.id.tv_setting_shutdown).performClick();
        confirm(screen);
        waitFor(() -> screen.getString(R.string.toast_gps_offline).equals(lastToast()));
    }

    @Test
    public void profileRenameSimNumberAndAvatarReachTheServer() throws Exception {
        NutaleSettingActivity settings = open(NutaleSettingActivity.class, new Intent().putExtra("locator", stored(bind("V1"))));
        settings.findViewById(R.id.rl_nutale_profile).performClick();
        // The profile screen is built from the intent the settings row started, so it gets exactly
        // the extras the settings screen passed.
        NutaleProfileActivity screen = Robolectric.buildActivity(NutaleProfileActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(IMEI, text(screen, R.id.tv_imei_text));
        // "2.1" is the firmware bind registered.
        assertEquals("2.1", text(screen, R.id.tv_firmware_text));

        screen.findViewById(R.id.tv_name).performClick();
        input(screen, "input_name", "Blue van");
        waitFor(() -> text(screen, R.id.tv_name_text).equals("Blue van"));
        // Checked on the server only after the profile row shows the new name, so the save has
        // been answered by then.
        assertEquals("Blue van", serverLocator().get("alias").getAsString());
        // The settings screen is still alive and picks up the rename through the stored locator
        // list.
        waitFor(() -> text(settings, R.id.tv_name).equals("Blue van"));

        screen.findViewById(R.id.tv_mobile).performClick();
        input(screen, "input_mobile", "13900000003");
        waitFor(() -> text(screen, R.id.tv_mobile_text).equals("(+86)13900000003"));
        // The SIM number change must also reach the settings screen behind, in the same (+86)
        // format.
        waitFor(() -> text(settings, R.id.tv_phone).equals("(+86)13900000003"));

        // gallery, then the crop screen, then the upload
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The bytes only need to come back unchanged, so the upload must pass the file through
        // without re-encoding it.
        pickImage(screen, R.id.tv_avatar, image);
        waitFor(() -> serverLocator().getAsJsonObject("device").has("avatar_url"));
        String avatarUrl = serverLocator().getAsJsonObject("device").get("avatar_url").getAsString();
        assertArrayEquals(image, download(avatarUrl));
        // The local copy must end up with the same avatar URL the server assigned.
        waitFor(() -> avatarUrl.equals(screen.getLocatorManager().getLocator(uuid).getAvatar()));
    }

    @Test
    public void qrCodeShowsTheBindingUrl() throws Exception {
        Locator locator = bind("V1");
        // No stored() call here, because this screen works from the locator in its intent alone.
        NutaleQRCodeActivity screen = open(NutaleQRCodeActivity.class, new Intent().putExtra("locator", locator));
        // Reads the pixels of the rendered code and decodes them with ZXing. This checks the drawn
        // image itself, not whatever text was handed to the encoder.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(locator.getBindingUrl(), text);
        // Binding URLs point at bind/ under the server address. The QR bind route keeps only the
        // last path segment as the binding code.
        assertTrue(text.startsWith(server.baseUrl() + "bind/"));
    }

    @Test
    public void ownerPhoneIsSavedAndShownAgain() throws Exception {
        Locator locator = stored(bind("V1"));
        OwnerPhoneActivity screen = open(OwnerPhoneActivity.class, new Intent().putExtra("locator", locator));
        ((TextView) screen.findViewById(R.id.et_name)).setText("Li Lei");
        screen.findViewById(R.id.tv_country).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Plays back the country picker's result as if the user chose China, code 86, without
        // opening the picker screen.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(CountryCodePicker.EXTRA_CODE, new CountryCode("China", "CN", 86)));
        ((TextView) screen.findViewById(R.id.et_phone)).setText("1391234");
        // Runs any main-thread work the text change posted before the button state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Seven digits keep submit disabled. The eleven-digit number below enables it.
        assertFalse(submit(screen).isEnabled());
        ((TextView) screen.findViewById(R.id.et_phone)).setText("13912345678");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(submit(screen).isEnabled());
        shadowOf(screen).clickMenuItem(R.id.action_submit);

        waitFor(screen::isFinishing);
        JsonObject owner = serverLocator().getAsJsonObject("device").getAsJsonObject("owner");
        assertEquals("Li Lei", owner.get("name").getAsString());
        // The whole mobile entry is compared as text, so key order, the country code and
        // expire_time 0 must all match exactly.
        assertEquals("{\"country_code\":\"86\",\"phone_number\":\"13912345678\",\"expire_time\":0}",
                owner.getAsJsonArray("mobiles").get(0).toString());
        // Waiting until the local copy counts as a valid owner ensures the second screen opens on
        // the saved data.
        waitFor(() -> screen.getLocatorManager().getLocator(uuid).isValidOwner());
        OwnerPhoneActivity again = open(OwnerPhoneActivity.class, new Intent().putExtra("locator", screen.getLocatorManager().getLocator(uuid)));
        assertEquals("Li Lei", text(again, R.id.et_name));
        // The saved country code comes back as "+86" in the country field.
        assertEquals("+86", text(again, R.id.tv_country));
        assertEquals("13912345678", text(again, R.id.et_phone));
    }

    @Test
    public void sleepSettingsAreSaved() throws Exception {
        NutaleSleepActivity screen = open(NutaleSleepActivity.class, new Intent().putExtra("locator", stored(bind("V1"))));
        screen.findViewById(R.id.cb_sleep_switch).performClick();
        // Turning the switch on is saved straight away, with no confirm step.
        waitFor(() -> serverLocator().getAsJsonObject("device").getAsJsonObject("sleep_time").get("switch").getAsInt() == 1);

        screen.findViewById(R.id.tv_sleep_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The time picker is the dialog tagged "set_time". The looper idle above lets it be shown
        // first.
        View picker = dialog(screen, "set_time").getView();
        ((NumberPicker) picker.findViewById(R.id.np_start_hour)).setValue(23);
        ((NumberPicker) picker.findViewById(R.id.np_end_hour)).setValue(6);
        picker.findViewById(R.id.btn_positive).performClick();
        // The row shows the chosen hours as "23:00--6:00" inside the sleep_time string.
        waitFor(() -> text(screen, R.id.tv_sleep_time).equals(screen.getString(R.string.sleep_time, "23:00--6:00")));
        JsonObject period = serverLocator().getAsJsonObject("device").getAsJsonObject("sleep_time").getAsJsonArray("sleep_times").get(0).getAsJsonObject();
        assertEquals(23, period.get("start_time").getAsInt());
        assertEquals(6, period.get("end_time").getAsInt());
        // The test never touches the repeat setting, so 127 is what the screen sends by default.
        assertEquals(127, period.get("repeat_time").getAsInt());
        // Saving the period must leave the sleep switch on.
        assertEquals(1, serverLocator().getAsJsonObject("device").getAsJsonObject("sleep_time").get("switch").getAsInt());

        // Seconds, the unit track_time is compared in below.
        long now = System.currentTimeMillis() / 1000;
        screen.findViewById(R.id.cb_track_switch).performClick();
        // Switching tracking on sets track_time at least an hour past the moment before the click.
        waitFor(() -> serverLocator().getAsJsonObject("device").get("track_time").getAsLong() >= now + 3600);
        waitFor(() -> !text(screen, R.id.tv_track_time).isEmpty());
        screen.findViewById(R.id.cb_track_switch).performClick();
        // Switching it off again writes 0.
        waitFor(() -> serverLocator().getAsJsonObject("device").get("track_time").getAsLong() == 0);
        // The local copy also keeps the sleep period saved earlier, under silenceTime.
        waitFor(() -> screen.getLocatorManager().getLocator(uuid).device.silenceTime.silences.get(0).startTime == 23);
    }

    @Test
    public void alarmsToggleChannelsAndSaveTheAlarmPhone() throws Exception {
        // This number is later offered by the save-phone button on the dismantle alarm screen.
        call("POST", "dev/settings", "{\"alarm_telephone\":[{\"country_code\":\"86\",\"phone_number\":\"4008001234\"}]}");
        NutaleSettingActivity settings = open(NutaleSettingActivity.class, new Intent().putExtra("locator", stored(bind("V1"))));
        // type from the settings row -> switch id -> server list
        Object[][] toggles = {{R.id.tv_setting_shake, R.id.cb_app_alarm_switch, "alert_shake", 1}, {R.id.tv_setting_shake, R.id.cb_phone_alarm_switch, "alert_shake", 3},
                {R.id.tv_setting_dismantle, R.id.cb_sms_alarm_switch, "alert_dismantle", 2},
                {R.id.tv_setting_power_off, R.id.cb_sms_alarm_switch, "alert_acc_poweroff", 2}, {R.id.tv_setting_displacement, R.id.cb_app_alarm_switch, "alert_shift", 1},
                {R.id.tv_setting_other, R.id.cb_mode_change_alarm_switch, "alert_mode", 1}, {R.id.tv_setting_other, R.id.cb_low_power_alarm_switch, "alert_low_power", 1}};
        for (Object[] toggle : toggles) {
            settings.findViewById((Integer) toggle[0]).performClick();
            // Each alarm screen is built from the intent the settings row started, so the type
            // extra comes from that row.
            NutaleAlarmActivity screen = Robolectric.buildActivity(NutaleAlarmActivity.class,
                    shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
            screen.findViewById((Integer) toggle[1]).performClick();
            // The channel number is matched against each entry's type field on the server list for
            // that alarm kind.
            waitFor(() -> alert(serverLocator().getAsJsonObject("device"), (String) toggle[2], (Integer) toggle[3]) == 1);
            // saved locally, so the settings screen, which the next alarm screen starts from, follows
            waitFor(() -> alert(shownDevice(settings), (String) toggle[2], (Integer) toggle[3]) == 1);
        }
        // Shake's app channel (1) was switched on, while its SMS channel (2) must still be off.
        assertEquals(1, alert(serverLocator().getAsJsonObject("device"), "alert_shake", 1));
        assertEquals(0, alert(serverLocator().getAsJsonObject("device"), "alert_shake", 2));

        // a device that has no list for the kind yet gets one with the change; an unknown kind closes the screen
        Locator bare = settings.getLocatorManager().getLocator(uuid);
        // Removing the local shake list makes the next screen start from a device with no entry
        // for that kind.
        bare.device.alertShake = null;
        // Type 1 opens the shake screen, where this click turns on the SMS channel.
        open(NutaleAlarmActivity.class, new Intent().putExtra("locator", bare).putExtra("type", 1)).findViewById(R.id.cb_sms_alarm_switch).performClick();
        waitFor(() -> alert(serverLocator().getAsJsonObject("device"), "alert_shake", 2) == 1);
        // Type 9 matches no alarm kind, so the screen finishes during setup.
        assertTrue(open(NutaleAlarmActivity.class, new Intent().putExtra("locator", bare).putExtra("type", 9)).isFinishing());

        NutaleAlarmActivity dismantle = open(NutaleAlarmActivity.class,
                new Intent().putExtra("locator", settings.getLocatorManager().getLocator(uuid)).putExtra("type", 2));
        // Type 2 titles the toolbar with the dismantle row's name.
        assertEquals(settings.getString(R.string.setting_list_name_dismantle), ((Toolbar) dismantle.findViewById(R.id.toolbar)).getTitle().toString());
        dismantle.findViewById(R.id.btn_save_phone).performClick();
        Intent contact = shadowOf(dismantle).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        ArrayList<ContentValues> data = contact.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        // The phone number sits in the second data row of the contact insert. It comes from the
        // alarm_telephone setting posted at the start of the test.
        assertEquals("4008001234", data.get(1).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    // ---- helpers

    /** Registers the device as a model, reports it online with its SIM number, binds it and returns the locator. */
    private Locator bind(String model) throws Exception {
        // Registering creates the device if it is new. It also sets the model, the name "Van" and
        // firmware 2.1, and marks it online with its SIM number, all of which later assertions
        // read.
        report(IMEI, "\"register\":{\"model\":\"" + model + "\",\"name\":\"Van\",\"firmware\":\"2.1\"},"
                + "\"online\":1,\"mobile\":{\"country_code\":\"86\",\"phone_number\":\"13800000002\"}");
        JsonObject locator = bindDevice(IMEI);
        // Kept for serverLocator and the uuid checks in the tests.
        uuid = locator.get("uuid").getAsString();
        // Parsed with the app's own JsonParser, so the Locator fields are filled the way the app
        // fills them.
        return com.wellelio.nutale.JsonParser.fromJson(locator.toString(), Locator.class);
    }

    /** Stored as the app stores the locator list, which the settings screens observe. */
    private static Locator stored(Locator locator) {
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(locator);
        return locator;
    }

    private JsonObject serverLocator() throws Exception {
        // The v1 GET returns only a locator bound to the signed-in user.
        return call("GET", "api/v1/locators/" + uuid, null).getAsJsonObject("locator");
    }

    /** The device of the locator the settings screen shows, in its JSON form. */
    private static JsonObject shownDevice(NutaleSettingActivity settings) {
        // Reads the locator the fragment actually holds, not the copy in the database.
        SettingFragment fragment = (SettingFragment) settings.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Serialized with Gson so alert() can read it with the same list names used for the server
        // JSON. This only works if the device fields serialize under those names.
        return new Gson().toJsonTree(fragment.locator.device).getAsJsonObject();
    }

    private static int alert(JsonObject device, String list, int channel) {
        // A missing list makes getAsJsonArray return null, and this loop then throws instead of
        // returning -1.
        for (JsonElement e : device.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("type").getAsInt() == channel) return e.getAsJsonObject().get("status").getAsInt();
        }
        // -1 when the list has no entry for that channel, which a waitFor expecting 1 keeps
        // polling past.
        return -1;
    }
}
