/*
 * Binds a locator by an IMEI the user types. onClick trims the input and rejects an empty value
 * with a toast, and bindImei sends it to the locator service's bindFromSN call. A success response
 * carrying a "locator" JSON object is parsed, saved locally and opened in MainActivity. An error
 * is routed by its code to a dialog, a toast or the generic error display. For one code, a message
 * that names an already saved locator opens that locator instead.
 */
package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellelio.nutale.R;
import com.wellelio.nutale.util.ToastUtils;
import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.widget.ClearEditText;

import org.json.JSONObject;

public class BindWithIMEIActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText imeiInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_with_imei);
        setToolbarTitle(R.string.bind_imei_bind_title);
        initViews();
    }

    private void initViews() {
        imeiInput = (ClearEditText) findViewById(R.id.et_imei);
        findViewById(R.id.btn_bind_nutale).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind_nutale:
                // Trimmed so that input of only spaces counts as empty and is never sent.
                String imei = imeiInput.getText().toString().trim();
                if (TextUtils.isEmpty(imei)) {
                    ToastUtils.showToast(this, R.string.et_hint_input_imei);
                } else {
                    bindImei(imei);
                }
                break;
        }
    }

    private void bindImei(String imei) {
        // Repeats the empty check, so bindImei does nothing on empty input whoever calls it.
        if (!TextUtils.isEmpty(imei)) {
            LoadingDialog.show(this);
            ApiClient.getLocatorService()
                    .bindFromSN(
                            ApiClient.newStringMap("imei", imei))
                    .enqueue(new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoadingDialog.dismiss(BindWithIMEIActivity.this);
                            // Each step can end the flow without a message: null JSON, a missing
                            // or empty "locator" field, or a parse that yields null all leave the
                            // screen as it is.
                            JSONObject json = ApiClient.parseJsonObject(response);
                            if (json != null) {
                                String locatorJson = json.optString("locator");
                                if (!TextUtils.isEmpty(locatorJson)) {
                                    Locator locator = JsonParser.fromJson(locatorJson, Locator.class);
                                    if (locator != null) {
                                        // Saved locally first, then MainActivity is opened with
                                        // the same object as an extra.
                                        getLocatorManager().saveLocator(locator);
                                        openMainWithLocator(locator);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(ApiError e) {
                            LoadingDialog.dismiss(BindWithIMEIActivity.this);
                            // Codes are matched exactly, in this order, and any code not listed
                            // falls through to ApiErrorUtils.showRequestError.
                            if (e.errorCode == 402) {
                                // For this code the error message is formatted into the dialog
                                // text as the phone value.
                                showBoundByOtherDialog(e.errorMsg);
                            } else if (e.errorCode == 401) {
                                showUnregisteredDialog();
                            } else if (e.errorCode == 405 || e.errorCode == 204) {
                                ToastUtils.showToast(BindWithIMEIActivity.this, R.string.err_unknown_imei);
                            } else if (e.errorCode == 406) {
                                ToastUtils.showToast(BindWithIMEIActivity.this, R.string.err_not_support_imei);
                            } else if (e.errorCode == 403) {
                                if (!TextUtils.isEmpty(e.errorMsg)) {
                                    // For code 403, a message containing "+" is passed to the
                                    // binding dialog as a phone value; any other message is used
                                    // as the key for a locator in the local store.
                                    if (e.errorMsg.contains("+")) {
                                        showBindingDialog(e.errorMsg);
                                    } else {
                                        Locator locator = getLocatorManager().getLocator(e.errorMsg);
                                        // When no local locator matches the message, nothing is
                                        // shown at all.
                                        if (locator != null) {
                                            openMainWithLocator(locator);
                                            ToastUtils.showToast(BindWithIMEIActivity.this, R.string.capture_locator_bound);
                                        }
                                    }
                                } else {
                                    // An empty message gives only the toast, with no navigation.
                                    ToastUtils.showToast(BindWithIMEIActivity.this, R.string.capture_locator_bound);
                                }
                            } else {
                                ApiErrorUtils.showRequestError(BindWithIMEIActivity.this, e.errorCode, e.errorMsg);
                            }
                        }
                    });
        }
    }

    private void showBoundByOtherDialog(String phone) {
        DialogBuilder.AlertDialogBuilder b = new DialogBuilder.AlertDialogBuilder(this);
        b.setTitle(R.string.text_tips);
        String content = getString(R.string.capture_bind_nut_gps, phone);
        b.setMessage(content);
        // The confirm button gets a null callback, so it carries no action of its own.
        b.setPositiveButton(R.string.btn_confirm, null);
        b.build().show(this);
    }

    private void showBindingDialog(String phone) {
        DialogBuilder.AlertDialogBuilder b = new DialogBuilder.AlertDialogBuilder(this);
        // The phone value is formatted into the capture_locator_binding string; unlike
        // showBoundByOtherDialog, this dialog sets no title.
        String msg = getString(R.string.capture_locator_binding, phone);
        b.setMessage(msg);
        b.setPositiveButton(R.string.btn_confirm, null);
        b.build().show(this);
    }

    private void showUnregisteredDialog() {
        DialogBuilder.AlertDialogBuilder b = new DialogBuilder.AlertDialogBuilder(this);
        b.setMessage(R.string.capture_nutale_unregister);
        b.setPositiveButton(R.string.btn_iknow, null);
        b.build().show(this);
    }

    private void openMainWithLocator(Locator locator) {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity receives this custom action together with the locator in the "locator"
        // extra.
        intent.setAction("com.wellelio.nutale.action.resume.main");
        intent.putExtra("locator", locator);
        startActivity(intent);
    }

}
