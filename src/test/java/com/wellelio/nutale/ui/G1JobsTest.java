/*
 * Runs the G1 power-mode, quiet-time and sharing screens against the replacement server, signed in
 * as the user who bound one G1. Before each test the device is registered and bound through the
 * API. The server's copy of the locator is then written to the local database, since the screens
 * read the stored locator. AppDriver launches screens and settles to the top activity after each
 * action. serverLocator() and stored() compare what the server holds with what the app stored, and
 * helpers at the end make users and shares and find rows in the lists.
 */
package com.wellelio.nutale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.wellelio.nutale.AppDriver;
import com.wellelio.nutale.R;
import com.wellelio.nutale.ServerTestBase;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Silence;
import com.wellelio.nutale.db.entity.SilenceTime;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import backend.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The G1 screens for power mode, quiet times and sharing, signed in as the admin of one G1 against the replacement server. */
public class G1JobsTest extends ServerTestBase {

    /**
     * The IMEI of the one G1 that every test binds.
     */
    private static final String IMEI = "860000000000034";

    /**
     * The locator uuid from binding, set in signInAndBind and used in every API path below.
     */
    private String uuid;
    /**
     * JUnit makes a new instance for each test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void signInAndBind() throws Exception {
        signUp(account("2025550100", "Ann"));
        // Registers model G1 with pid 34 and name Tag, reported as online.
        report(IMEI, "\"register\":{\"model\":\"G1\",\"pid\":34,\"name\":\"Tag\"},\"online\":1");
        uuid = bindDevice(IMEI).get("uuid").getAsString();
        // The server's view of the bound locator is stored locally before any screen opens.
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(serverLocator());
    }

    @Test
    public void powerModeIsSavedAndAFailedChangeCanBeTriedAgain() throws Exception {
        // The mode is set to "2" on the server first, and the screen then shows normal mode as
        // checked.
        call("PUT", "api/v2/locators/" + uuid, "{\"mode\":\"2\"}");
        Activity screen = driver.launch(intent(NutaleG1ModeActivity.class).putExtra("locator", serverLocator()));
        CheckedTextView normal = screen.findViewById(R.id.ctv_gps_normal_mode_checked), power = screen.findViewById(R.id.ctv_gps_power_mode_checked);
        assertTrue(normal.isChecked());

        // the server can't be reached: the old mode comes back
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        power.performClick();
        driver.waitFor(() -> screen.getString(R.string.err_no_network).equals(lastToast()));
        // After the failed change, both boxes go back to their earlier state.
        assertTrue(normal.isChecked());
        assertFalse(power.isChecked());

        server = ReplacementServer.start(port, serverDir);
        power.performClick();
        driver.waitFor(screen::isFinishing);
        // The power choice reaches the server as mode 3; the stored locator follows later, so it
        // is waited for.
        assertEquals(3, serverLocator().getMode());
        driver.waitFor(() -> stored().getMode() == 3);
    }

    @Test
    public void quietTimesAreAddedEditedSwitchedOffDeletedAndSaved() throws Exception {
        FragmentActivity list = (FragmentActivity) driver.launch(intent(NutaleG1SilencesActivity.class).putExtra("locator", serverLocator()));
        ViewGroup rows = list.findViewById(R.id.ll_silence_time_container);
        TextView onOff = list.findViewById(R.id.cb_silence_switch);

        // add: name, hours, then weekdays only
        list.findViewById(R.id.tv_add_silence_time).performClick();
        // settle() returns the add screen that the tap opened.
        FragmentActivity add = (FragmentActivity) driver.settle();
        add.findViewById(R.id.fl_silence_name).performClick();
        // The name dialog is the fragment tagged input_name.
        input(add, "input_name", "Night");
        add.findViewById(R.id.fl_silence_time).performClick();
        // Idle lets the time dialog be added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View picker = dialog(add, "set_time").getView();
        ((NumberPicker) picker.findViewById(R.id.np_start_hour)).setValue(22);
        ((NumberPicker) picker.findViewById(R.id.np_end_hour)).setValue(6);
        picker.findViewById(R.id.btn_positive).performClick();
        add.findViewById(R.id.fl_silence_repeat).performClick();
        Activity repeat = driver.settle();
        RecyclerView days = repeat.findViewById(R.id.rv_repeat_time);
        // Tapping rows 5 and 6 clears the last two days, leaving Monday to Friday, as the
        // assertion below shows.
        tap(days, 5);
        tap(days, 6);
        shadowOf(repeat).clickMenuItem(R.id.action_confirm);
        driver.settle();
        assertEquals("Mon Tue Wed Thu Fri", text(add, R.id.tv_repeat));
        shadowOf(add).clickMenuItem(R.id.action_confirm);
        driver.settle();
        // Saving the first period shows the tip that quiet time is on, and the switch becomes
        // checked.
        assertEquals(list.getString(R.string.silence_open_tips), lastToast());
        assertTrue(((android.widget.CheckBox) onOff).isChecked());
        // Times are shown as start and end hour with ":00", joined by a double dash.
        assertEquals("22:00--6:00", text(rows.getChildAt(0), R.id.tv_time));
        assertEquals("Mon Tue Wed Thu Fri", text(rows.getChildAt(0), R.id.tv_repeat));

        // a second period with the defaults, deleted again
        list.findViewById(R.id.tv_add_silence_time).performClick();
        // Confirming with nothing changed saves a period with default values, which shows as every
        // day.
        shadowOf(driver.settle()).clickMenuItem(R.id.action_confirm);
        driver.settle();
        assertEquals(list.getString(R.string.text_everyday), text(rows.getChildAt(1), R.id.tv_repeat));
        rows.getChildAt(1).performClick();
        // Opening the row leads to its edit screen, whose delete button removes the period.
        driver.settle().findViewById(R.id.btn_delete_silence).performClick();
        driver.settle();
        assertEquals(1, rows.getChildCount());

        // edit: renamed, saved on back
        rows.getChildAt(0).performClick();
        FragmentActivity edit = (FragmentActivity) driver.settle();
        edit.findViewById(R.id.fl_silence_name).performClick();
        input(edit, "input_name", "Nap");
        // Back on the edit screen saves the rename without a confirm.
        edit.onBackPressed();
        driver.settle();
        assertEquals("Nap", text(rows.getChildAt(0), R.id.tv_name));

        // switched off, then the list is left: the server gets it and its answer is stored
        onOff.performClick();
        // A battery report goes to the server now, so a stored battery of 55 shows that the
        // server's reply has reached the database.
        report(IMEI, "\"battery_level\":55");
        list.onBackPressed();
        driver.waitFor(() -> stored().device.battery == 55);
        SilenceTime sleep = serverLocator().device.silenceTime;
        assertEquals(0, sleep.silenceOpen);
        assertEquals(1, sleep.silences.size());
        Silence nap = sleep.silences.get(0);
        // Name, start, end and repeat value as the server saved them after all the edits.
        assertEquals("Nap 22 6 31", nap.name + " " + nap.startTime + " " + nap.endTime + " " + nap.repeatTime);
        // The locally stored period has the server's uuid, so the stored copy came from the
        // server's answer.
        assertEquals(nap.uuid, stored().device.silenceTime.silences.get(0).uuid);
        assertEquals(0, stored().device.silenceTime.silenceOpen);
    }

    @Test
    public void sharesAreListedRenamedRemovedAndInvited() throws Exception {
        share("2025550111", "Ben");
        // Cid's share uuid is kept so it can be removed behind the app's back later.
        String cid = share("2025550122", "Cid");
        // Dan has an account but no share yet, so he is the one the invite can reach.
        call("POST", "dev/users", account("2025550133", "Dan"));
        FragmentActivity screen = (FragmentActivity) driver.launch(intent(NutaleG1ShareMgrActivity.class).putExtra("locator", serverLocator()));
        RecyclerView list = screen.findViewById(R.id.rv_list);
        driver.waitFor(() -> row(list, "Ben") != null && row(list, "Cid") != null);

        // invite: an unknown number is refused, a user's number is shared and listed
        shadowOf(screen).clickMenuItem(R.id.action_add);
        Activity invite = driver.settle();
        assertEquals("+1", text(invite, R.id.tv_country));
        ((EditText) invite.findViewById(R.id.et_phone)).setText("2025550199");
        shadowOf(invite).clickMenuItem(R.id.action_submit);
        // A number with no account is refused with a toast, and the form stays open.
        driver.waitFor(() -> invite.getString(R.string.err_user_not_exist).equals(lastToast()));
        ((EditText) invite.findViewById(R.id.et_phone)).setText("2025550133");
        shadowOf(invite).clickMenuItem(R.id.action_submit);
        // A good invite returns to the list, which now holds Dan among three rows.
        driver.waitFor(() -> driver.top() == screen && row(list, "Dan") != null);
        assertEquals(3, list.getAdapter().getItemCount());

        row(list, "Ben").findViewById(R.id.tv_share_gps_manage_name).performClick();
        // The new alias is typed into the dialog tagged input_text.
        input(screen, "input_text", "Benny");
        driver.waitFor(() -> row(list, "Benny") != null);
        // The rename reaches the server: the first share in its list now has the alias Benny.
        assertEquals("Benny", shareList().get(0).getAsJsonObject().getAsJsonObject("user").get("alias").getAsString());

        // Cid's share was already removed elsewhere (316), Benny's goes now
        call("DELETE", "api/v1/locators/" + cid, null);
        row(list, "Cid").findViewById(R.id.iv_share_gps_manage_delete).performClick();
        confirm(screen);
        driver.waitFor(() -> row(list, "Cid") == null);
        row(list, "Benny").findViewById(R.id.iv_share_gps_manage_delete).performClick();
        confirm(screen);
        driver.waitFor(() -> row(list, "Benny") == null);
        // Only Dan's share is left on the server.
        assertEquals(1, shareList().size());

        // at 50 shares no invite is offered
        for (int i = 0; i < 49; i++) {
            share(String.valueOf(2025551000L + i), "U" + i);
        }
        FragmentActivity full = (FragmentActivity) driver.launch(intent(NutaleG1ShareMgrActivity.class).putExtra("locator", serverLocator()));
        driver.waitFor(() -> ((RecyclerView) full.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 50);
        shadowOf(full).clickMenuItem(R.id.action_add);
        // At 50 shares the add action opens no screen: the list stays on top and shows the limit
        // message in a dialog.
        assertEquals(full, driver.settle());
        assertEquals(full.getString(R.string.msg_share_limit), text(dialog(full, "baseDialog").getView(), R.id.tv_message));
    }

    // ---- helpers

    /** Makes a user and shares the locator with them as its admin; returns the share's locator uuid. */
    private String share(String phone, String name) throws Exception {
        call("POST", "dev/users", account(phone, name));
        // A PUT with a phone number on the admin's locator creates the share; the reply's locator
        // is the invitee's copy.
        return call("PUT", "api/v1/locators/" + uuid, "{\"country_code\":\"1\",\"phone_number\":\"" + phone + "\"}")
                .getAsJsonObject("locator").get("uuid").getAsString();
    }

    private JsonArray shareList() throws Exception {
        return call("GET", "api/v1/locators/" + uuid + "/share", null).getAsJsonArray("locators");
    }

    private Locator serverLocator() throws Exception {
        // Fetches the locator from the server and parses it with the app's own JsonParser, giving
        // the same type the screens get.
        return com.wellelio.nutale.JsonParser.fromJson(call("GET", "api/v1/locators/" + uuid, null).get("locator").toString(), Locator.class);
    }

    private Locator stored() {
        // The local database copy of the bound locator.
        return DatabaseHolder.getInstance().getDatabase().locatorDao().findByUuid(uuid);
    }

    private static String account(String phone, String name) {
        // Every account uses country code 1 and the same password.
        return "{\"country_code\":\"1\",\"phone_number\":\"" + phone + "\",\"password\":\"secret1\",\"name\":\"" + name + "\"}";
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The shown row of the share list with this name, or null. */
    private static View row(RecyclerView list, String name) {
        // Only rows that are laid out are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_share_gps_manage_name);
            if (label != null && name.equals(label.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** A finger tap on the row at this position. */
    private static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // Taps the centre of the row through the coordinate overload of tap; for example, a row at
        // top 100 with height 60 is tapped at y 130.
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }
}
