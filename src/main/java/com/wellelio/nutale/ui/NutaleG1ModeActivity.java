package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;

import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.model.ModifyLocatorRequestBody;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;

import org.json.JSONObject;

/**
 * Lets the user pick one of three modes for the locator passed in the "locator" extra. A pick that
 * differs from the current mode is sent to the server straight away.
 */
public class NutaleG1ModeActivity extends BaseActivity implements View
        .OnClickListener {

    private CheckedTextView ctvPerformanceMode;
    private CheckedTextView ctvNormalMode;
    private CheckedTextView ctvPowerMode;

    /**
     * Compared against locator.getMode(). Values 1 to 3 each check exactly one box, and any other
     * value leaves all three unchecked.
     */
    private final int MODE_PERFORMANCE = 1;//不省电模式，性能模式
    private final int MODE_NORMAL = 2;//普通省电模式，标准模式
    private final int MODE_POWER = 3;//省电模式，极速省电模式

    private Locator locator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutale_g1_mode);
        setToolbarTitle(R.string.setting_list_name_mode);

        Intent intent = getIntent();
        if (intent != null) {
            locator = ((Locator) intent.getSerializableExtra("locator"));
        }
        // With no locator there is nothing to bind, so the screen closes before initViews runs.
        if (locator == null) {
            finish();
        } else {
            initViews();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        ctvPerformanceMode = (CheckedTextView) findViewById(R.id
                .ctv_gps_performance_mode_checked);
        ctvNormalMode = (CheckedTextView) findViewById(R.id
                .ctv_gps_normal_mode_checked);
        ctvPowerMode = (CheckedTextView) findViewById(R.id
                .ctv_gps_power_mode_checked);
        updateModeChecks(locator.getMode());

        ctvPerformanceMode.setOnClickListener(this);
        ctvNormalMode.setOnClickListener(this);
        ctvPowerMode.setOnClickListener(this);
    }

    private void updateModeChecks(int mode) {
        ctvPerformanceMode.setChecked(mode == MODE_PERFORMANCE);
        ctvNormalMode.setChecked(mode == MODE_NORMAL);
        ctvPowerMode.setChecked(mode == MODE_POWER);
    }

    /**
     * Only a real change starts a request, so tapping the mode that is already selected sends
     * nothing. The local locator is updated first because the request body is built from it.
     */
    private void setMode(int mode) {
        if (locator.getMode() != mode) {
            int oldMode = locator.getMode();
            locator.setMode(mode);
            requestModifyMode(oldMode);
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are updated before setMode, so the tap shows at once, ahead of any server
        // reply.
        switch (v.getId()) {
            case R.id
                    .ctv_gps_normal_mode_checked:
                updateModeChecks(MODE_NORMAL);
                setMode(MODE_NORMAL);
                break;

            case R.id
                    .ctv_gps_performance_mode_checked:
                updateModeChecks(MODE_PERFORMANCE);
                setMode(MODE_PERFORMANCE);
                break;

            case R.id
                    .ctv_gps_power_mode_checked:
                updateModeChecks(MODE_POWER);
                setMode(MODE_POWER);
                break;
        }
    }

    /**
     * On success the screen closes only if the reply carries a parsable "locator". Otherwise the
     * dialog goes away and the screen stays open. On error the old mode comes back, so the new one
     * can be tapped again.
     */
    private void requestModifyMode(final int oldMode) {
        LoadingDialog.show(this);
        ApiClient.getLocatorService().modifyLocator(locator.uuid, ModifyLocatorRequestBody
                .createModeRequestBody(locator)).enqueue(new
                ApiCallback() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(NutaleG1ModeActivity.this);
                JSONObject json = ApiClient.parseJsonObject(response);
                if (json != null) {
                    String locatorStr = json.optString("locator");
                    if (!TextUtils.isEmpty(locatorStr)) {
                        Locator locator = JsonParser.fromJson(locatorStr, Locator.class);
                        if (locator != null) {
                            // The server's copy is stored, not the locally edited one.
                            getDataManager().saveLocator(locator);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onError(ApiError apiError) {
                LoadingDialog.dismiss(NutaleG1ModeActivity.this);
                locator.setMode(oldMode);
                updateModeChecks(oldMode);
                ApiErrorUtils.showRequestError(NutaleG1ModeActivity.this, apiError.errorCode, apiError
                        .errorMsg);
            }
        });
    }
}
