package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.util.DateUtils;
import com.wellelio.nutale.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Edits a device's quiet periods: one on/off switch and a list of periods. Rows in
 * silenceContainer follow the list order. Changes are kept locally and sent in a single request
 * when the screen pauses.
 */
public class NutaleG1SilencesActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout silenceContainer;
    private CheckBox silenceSwitch;
    private Locator locator;
    private boolean silenceChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silences);
        setToolbarTitle(R.string.setting_list_name_silence);


        locator = (Locator) getIntent().getSerializableExtra("locator");
        if (locator == null || locator.device == null) {
            return;
        }
        // Creates an empty settings object when none exists. Later code then reads and writes
        // silenceOpen and silences without null checks.
        if (locator.device.silenceTime == null) {
            locator.device.silenceTime = new SilenceTime();
        }

        initViews();

    }

    private void initViews() {
        silenceSwitch = (CheckBox) findViewById(R.id.cb_silence_switch);

        findViewById(R.id.tv_add_silence_time).setOnClickListener(this);

        silenceContainer = (LinearLayout) findViewById(R.id.ll_silence_time_container);
        silenceSwitch.setChecked(locator.device.silenceTime.silenceOpen == 1);
        silenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Marks the screen as changed so onPause sends the new state. The locator is also
                // saved locally right away.
                silenceChanged = true;
                locator.device.silenceTime.silenceOpen = isChecked ? 1 : 0;
                getDataManager().saveLocator(locator);
            }
        });

        loadSilences(locator);
    }


    /**
     * Adds one row per stored period in list order. Row index and list index must stay equal,
     * because edits address both by the same index.
     */
    private void loadSilences(Locator locator) {
        if (locator != null && locator.device != null && this.locator.device.silenceTime != null
                && this.locator.device.silenceTime.silences != null && !this.locator.device
                .silenceTime.silences.isEmpty()) {
            int size = this.locator.device.silenceTime.silences.size();
            for (int i = 0; i < size; i++) {
                final Silence silence = this.locator.device.silenceTime.silences.get(i);
                addSilenceView(silence);
            }
        }
    }

    private void addSilenceView(final Silence silence) {
        View view = getLayoutInflater().inflate(R.layout.item_list_silence_time, null);
        bindSilenceView(silence, view);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.edge_margin_normal);
        silenceContainer.addView(view, params);
    }

    private void bindSilenceView(final Silence silence, View view) {
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        TextView timeView = (TextView) view.findViewById(R.id.tv_time);
        TextView repeatView = (TextView) view.findViewById(R.id.tv_repeat);

        // A blank name is replaced by the default label and written back into the silence, so that
        // label is also sent on save.
        if (TextUtils.isEmpty(silence.name)) silence.name = getString(R.string
                .setting_list_name_silence);

        // A repeatTime of 0 shows no repeat text. Values other than all days list the selected day
        // names.
        nameView.setText(silence.name);
        // Start and end are shown as whole hours, e.g. 22 and 7 give "22:00--7:00".
        timeView.setText(String.format("%s:00--%s:00", silence.startTime, silence.endTime));

        // 127 means every day of the week is selected
        repeatView.setText(silence.repeatTime == 0 ? "" : silence.repeatTime == 0x7f ? getString(R
                .string.text_everyday) : DateUtils.joinSelectedItems(getResources()
                .getStringArray(R.array.repeat_time_simple), silence.repeatTime));


        view.setOnClickListener(null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditSilence(silence);
            }
        });
    }

    private void startEditSilence(Silence silence) {
        Intent intent = new Intent(NutaleG1SilencesActivity.this, SilenceAddOrEditActivity.class);
        intent.putExtra("silence", silence);
        // The index lets the edit result replace the entry in place. indexOf compares with equals
        // and returns the first equal entry.
        intent.putExtra("index", locator.device.silenceTime.silences.indexOf(silence));
        intent.putExtra("edit", true);
        // Request code 2 is edit and 1 is add; onActivityResult branches on them.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onPause() {
        // The request is sent only when something changed since the screen opened.
        if (silenceChanged) {
            saveSilences();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id
                    .tv_add_silence_time:
                startActivityForResult(new Intent(this, SilenceAddOrEditActivity.class), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    silenceChanged = true;
                    // The first period ever added creates the list.
                    if (locator.device.silenceTime.silences == null) {
                        locator.device.silenceTime.silences = new ArrayList<>();
                    }
                    Silence silence = (Silence) data.getSerializableExtra("silence");
                    locator.device.silenceTime.silences.add(silence);
                    // Adding a period turns quiet time on. Checking the box from code also fires
                    // its listener, which saves the locator locally.
                    locator.device.silenceTime.silenceOpen = 1;
                    CheckBox checkBox = (CheckBox) findViewById(R.id.cb_silence_switch);
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                        ToastUtils.showToast(this, R.string.silence_open_tips);
                    }
                    addSilenceView(silence);
                }
                break;

            case 2:
                if (resultCode != RESULT_OK) break;
                silenceChanged = true;
                int index = data.getIntExtra("index", -1);
                Silence silence = (Silence) data.getSerializableExtra("silence");
                if (index != -1) {
                    // The old entry is always removed first. Otherwise the returned period goes
                    // back at the same position, and its existing row is rebound rather than
                    // recreated.
                    locator.device.silenceTime.silences.remove(index);
                    // no silence returned means the entry was deleted
                    if (silence == null) {
                        silenceContainer.removeViewAt(index);
                        break;
                    }
                    locator.device.silenceTime.silences.add(index, silence);
                    bindSilenceView(silence, silenceContainer.getChildAt(index));
                }
                break;
        }
    }

    /**
     * Sends the device's quiet-time settings. On success the server's locator is stored locally,
     * but the screen stays open.
     */
    private void saveSilences() {
        LoadingDialog.show(this);
        ApiClient.getLocatorService().modifyLocator(locator.uuid, ModifyLocatorRequestBody
                .createSleepRequestBody(locator)).enqueue(new ApiCallback
                () {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(NutaleG1SilencesActivity.this);
                silenceChanged = false;
                JSONObject json = ApiClient.parseJsonObject(response);
                if (json != null) {
                    String locatorStr = json.optString("locator");
                    if (!TextUtils.isEmpty(locatorStr)) {
                        Locator locator = JsonParser.fromJson(locatorStr, Locator.class);
                        if (locator != null) {
                            getDataManager().saveLocator(locator);
                        }
                    }
                }
            }

            @Override
            public void onError(ApiError apiError) {
                LoadingDialog.dismiss(NutaleG1SilencesActivity.this);
                ApiErrorUtils.showRequestError(NutaleG1SilencesActivity.this, apiError.errorCode,
                        apiError.errorMsg);
            }
        });
    }
}
