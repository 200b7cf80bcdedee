package com.wellelio.nutale.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Silence;
import com.wellelio.nutale.db.entity.SilenceTime;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.model.ModifyLocatorRequestBody;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.fragment.dialog.TimePickerDialog;
import com.wellelio.nutale.util.DateUtils;
import com.wellelio.nutale.util.TimeUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Sleep settings of a non-G1 locator passed as "locator": the sleep switch and one daily sleep
 * period (sleep_time), and tracking for the next hour (track_time, the second tracking ends, 0
 * for off). Each change is sent at once and the locator the server answers with is saved.
 */
public class NutaleSleepActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, DialogBuilder.DialogCallbacks.DialogCallback {

    private static final long TRACK_SECONDS = 3600;

    private Locator locator;
    private TextView sleepTimeText, trackTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutale_sleep);
        setTitleText(R.string.setting_list_name_sleep);

        locator = (Locator) getIntent().getSerializableExtra("locator");
        if (locator == null || locator.device == null) {
            finish();
            return;
        }
        if (locator.device.silenceTime == null) {
            locator.device.silenceTime = new SilenceTime();
        }

        CheckBox sleepSwitch = (CheckBox) findViewById(R.id.cb_sleep_switch);
        sleepSwitch.setChecked(locator.device.silenceTime.silenceOpen == 1);
        sleepSwitch.setOnCheckedChangeListener(this);
        CheckBox trackSwitch = (CheckBox) findViewById(R.id.cb_track_switch);
        trackSwitch.setChecked(locator.device.trackTime > TimeUtils.currentTimeSeconds());
        trackSwitch.setOnCheckedChangeListener(this);
        sleepTimeText = (TextView) findViewById(R.id.tv_sleep_time);
        sleepTimeText.setOnClickListener(this);
        trackTimeText = (TextView) findViewById(R.id.tv_track_time);
        showTimes();
    }

    private void showTimes() {
        Silence silence = getSleepPeriod();
        sleepTimeText.setText(getString(R.string.sleep_time, silence == null ? ""
                : silence.startTime + ":00--" + silence.endTime + ":00"));
        trackTimeText.setText(locator.device.trackTime > TimeUtils.currentTimeSeconds()
                ? getString(R.string.track_time_until, DateUtils.formatHourMinute(locator.device.trackTime * 1000)) : "");
    }

    private Silence getSleepPeriod() {
        ArrayList<Silence> silences = locator.device.silenceTime.silences;
        return silences == null || silences.isEmpty() ? null : silences.get(0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_sleep_switch:
                locator.device.silenceTime.silenceOpen = isChecked ? 1 : 0;
                modifyLocator(ModifyLocatorRequestBody.createSleepRequestBody(locator));
                break;
            case R.id.cb_track_switch:
                locator.device.trackTime = isChecked ? TimeUtils.currentTimeSeconds() + TRACK_SECONDS : 0;
                modifyLocator(ModifyLocatorRequestBody.createTrackTimeRequestBody(locator));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Silence silence = getSleepPeriod();
        String start = (silence == null ? 0 : silence.startTime) + ":00";
        String end = (silence == null ? 7 : silence.endTime) + ":00";
        TimePickerDialog.newInstance(this, start, end, false, this).show(this, "set_time");
    }

    /**
     * The picked hours replace the sleep period, which repeats every day.
     */
    @Override
    public void onButtonClick(DialogFragment dialogFragment, int which) {
        TimePickerDialog dialog = (TimePickerDialog) dialogFragment;
        Silence silence = getSleepPeriod();
        if (silence == null) {
            silence = new Silence();
            silence.uuid = UUID.randomUUID() + "";
            silence.name = getString(R.string.setting_list_name_sleep);
            silence.repeatTime = 127;
        }
        silence.startTime = DateUtils.parseTimeParts(dialog.getStartText())[0];
        silence.endTime = DateUtils.parseTimeParts(dialog.getEndText())[0];
        locator.device.silenceTime.silences = new ArrayList<>();
        locator.device.silenceTime.silences.add(silence);
        modifyLocator(ModifyLocatorRequestBody.createSleepRequestBody(locator));
    }

    private void modifyLocator(ModifyLocatorRequestBody body) {
        LoadingDialog.show(this);
        ApiClient.getLocatorService().modifyLocator(locator.uuid, body).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(NutaleSleepActivity.this);
                JSONObject jsonObject = ApiClient.parseJsonObject(response);
                Locator newLocator = jsonObject == null ? null : JsonParser.fromJson(jsonObject.optString("locator"), Locator.class);
                if (newLocator != null) {
                    locator = newLocator;
                    getDataManager().saveLocator(locator);
                }
                showTimes();
            }

            @Override
            public void onError(ApiError error) {
                LoadingDialog.dismiss(NutaleSleepActivity.this);
                ApiErrorUtils.showRequestError(NutaleSleepActivity.this, error.errorCode, error.errorMsg);
            }
        });
    }
}
