/*
 * Opens the notices, alarm, mode and quiet-time screens with locally built entities and checks
 * what each shows at start. It also checks that a name typed into the silence dialog is carried
 * back. No server is involved; the API client points at a local address with its cached services
 * cleared, and each screen gets only the extras used here.
 */
package com.wellelio.nutale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelio.nutale.AppTestBase;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Alert;
import com.wellelio.nutale.db.entity.Device;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Notice;
import com.wellelio.nutale.db.entity.SafeRegion;
import com.wellelio.nutale.db.entity.Silence;
import com.wellelio.nutale.db.entity.SilenceTime;
import com.wellelio.nutale.rxApi.ApiClient;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens each notices-area screen with the extras its launcher passes. */
public class NoticeScreensTest extends AppTestBase {

    @Before
    public void noServer() {
        // The services are cleared after the base URL changes, so they are rebuilt with the new
        // address instead of keeping the old one.
        ApiClient.baseUrl = "http://127.0.0.1:9/";
        ApiClient.clearServices();
    }

    /**
     * A fresh locator for each call, so a test that changes its device's alarms or silences does
     * not affect another test.
     */
    private static Locator locator() {
        Locator locator = new Locator();
        locator.uuid = "l1";
        locator.device = new Device();
        locator.device.name = "Car";
        // With mode 2, the mode screen opens with the normal GPS mode checked, as asserted below.
        locator.device.mode = 2;
        return locator;
    }

    @Test
    public void noticeScreensOpen() {
        Activity center = shown(NotificationCenterActivity.class, new Intent().putExtra("locator", locator()));
        assertNotNull(center.findViewById(R.id.rv_list));
        assertNotNull(center.findViewById(R.id.cb_choice_all));
        assertNotNull(center.findViewById(R.id.tv_delete));

        Notice notice = new Notice();
        notice.uuid = "n1";
        notice.type = Notice.TYPE_SYSTEM;
        Activity detail = shown(NotificationDetailActivity.class,
                new Intent().putExtra("notice", new ArrayList<>(Arrays.asList(notice))));
        // For a system notice the title is hidden and the list is shown.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rv_list).getVisibility());
    }

    @Test
    public void alarmScreensShowTheDeviceAlarms() {
        Locator locator = locator();
        locator.device.alertShake = new ArrayList<>(Arrays.asList(new Alert(1, 0), new Alert(2, 1)));
        // With these two entries and type 1, the app switch shows off and the SMS switch shows on.
        Activity shake = shown(NutaleAlarmActivity.class, new Intent().putExtra("locator", locator).putExtra("type", 1));
        assertFalse(((CheckBox) shake.findViewById(R.id.cb_app_alarm_switch)).isChecked());
        assertTrue(((CheckBox) shake.findViewById(R.id.cb_sms_alarm_switch)).isChecked());
        assertNotNull(shake.findViewById(R.id.btn_save_phone));

        // Types 3, 4 and 5 each open the same activity with a different switch layout, found here
        // by its switch id.
        assertNotNull(shown(NutaleAlarmActivity.class, new Intent().putExtra("locator", locator).putExtra("type", 3))
                .findViewById(R.id.cb_phone_alarm_switch));
        assertNotNull(shown(NutaleAlarmActivity.class, new Intent().putExtra("locator", locator).putExtra("type", 4))
                .findViewById(R.id.cb_app_alarm_switch));
        assertNotNull(shown(NutaleAlarmActivity.class, new Intent().putExtra("locator", locator).putExtra("type", 5))
                .findViewById(R.id.cb_low_power_alarm_switch));
    }

    @Test
    public void modeAndQuietTimeScreensOpen() {
        Activity mode = shown(NutaleG1ModeActivity.class, new Intent().putExtra("locator", locator()));
        assertTrue(((CheckedTextView) mode.findViewById(R.id.ctv_gps_normal_mode_checked)).isChecked());

        Silence silence = new Silence();
        silence.uuid = "s1";
        silence.name = "Night";
        silence.startTime = 22;
        // The silence runs from 22 to 7, past midnight, and is shown as "22:00--7:00".
        silence.endTime = 7;
        silence.repeatTime = 127;
        Locator locator = locator();
        locator.device.silenceTime = new SilenceTime();
        locator.device.silenceTime.silences = new ArrayList<>(Arrays.asList(silence));
        Activity silences = shown(NutaleG1SilencesActivity.class, new Intent().putExtra("locator", locator));
        LinearLayout rows = silences.findViewById(R.id.ll_silence_time_container);
        assertEquals("22:00--7:00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());

        Activity add = shown(SilenceAddOrEditActivity.class, new Intent());
        // A new silence with no extras starts at 0:00--7:00.
        assertEquals("0:00--7:00", ((TextView) add.findViewById(R.id.tv_time)).getText().toString());
        Activity edit = shown(SilenceAddOrEditActivity.class,
                new Intent().putExtra("silence", silence).putExtra("index", 0).putExtra("edit", true));
        // Only in edit mode, with a silence, an index and edit set to true, is the delete button
        // visible.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_delete_silence).getVisibility());

        Activity repeat = shown(SilenceRepeatActivity.class, new Intent().putExtra("repeat_time", 5));
        // The repeat list has seven rows whatever repeat_time is passed in.
        assertEquals(7, ((RecyclerView) repeat.findViewById(R.id.rv_repeat_time)).getAdapter().getItemCount());

        SafeRegion region = new SafeRegion();
        region.name = "Home";
        Activity name = shown(InputNameActivity.class, new Intent().putExtra("safe_region", region));
        // The name screen is prefilled from the region passed in.
        assertEquals("Home", ((TextView) name.findViewById(R.id.et_input_name)).getText().toString());
    }

    @Test
    public void silenceNameFromTheDialogIsApplied() {
        SilenceAddOrEditActivity add = shown(SilenceAddOrEditActivity.class, new Intent());
        add.findViewById(R.id.fl_silence_name).performClick();
        // The click only schedules the dialog fragment, so the looper is idled before it is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = add.getSupportFragmentManager().findFragmentByTag("input_name").getView();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.fl_dialog_content)).getChildAt(0)).setText("Nap");
        dialog.findViewById(R.id.btn_positive).performClick();
        // The positive button writes the typed name back to the screen's name row.
        assertEquals("Nap", ((TextView) add.findViewById(R.id.tv_name)).getText().toString());
    }
}
