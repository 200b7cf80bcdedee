/*
 * Shows the settings screen for one Locator: its avatar, name and phone, plus entries that open
 * alarm, profile, QR code, owner phone, sleep and safe-region screens, web pages and call and
 * unbind dialogs. The public locator field must be set before the view is created, since
 * observeData reads its uuid. On creation the current locator is drawn, the user and the locator
 * are observed from their view models, and a fresh copy is fetched and saved through the locator
 * view model. A null locator from the observer finishes the host activity, and a confirmed unbind
 * deletes the locator on the server, then locally, and finishes the host.
 */
package com.wellelio.nutale.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellelio.nutale.ImageLoader;
import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.ui.NutaleAlarmActivity;
import com.wellelio.nutale.ui.NutaleProfileActivity;
import com.wellelio.nutale.ui.NutaleQRCodeActivity;
import com.wellelio.nutale.ui.NutaleSettingActivity;
import com.wellelio.nutale.ui.NutaleSleepActivity;
import com.wellelio.nutale.ui.OwnerPhoneActivity;
import com.wellelio.nutale.ui.SafeRegionManageActivity;
import com.wellelio.nutale.ui.WebViewActivity;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.viewmodel.LocatorViewModel;
import com.wellelio.nutale.ui.widget.CircleImageView;
import com.wellelio.nutale.util.ToastUtils;

import org.json.JSONObject;

public class SettingFragment extends ViewModelFragment implements View.OnClickListener {
    /**
     * Set by the host before onCreateView; replaced by each non-null observer emission and passed
     * to launched screens as the "locator" extra.
     */
    public Locator locator;

    private User user;
    private CircleImageView avatarView;
    private TextView nameView, phoneView;
    private LocatorViewModel locatorViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nutale_setting, container, false);
        view.findViewById(R.id.rl_nutale_profile).setOnClickListener(this);
        view.findViewById(R.id.iv_list_ar).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_phone).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_shake).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_dismantle).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_power_off).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_displacement).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_other).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_monitor).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_sleep).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_region).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_recharge).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_insurance).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_rental).setOnClickListener(this);
        view.findViewById(R.id.tv_setting_unbind).setOnClickListener(this);

        avatarView = (CircleImageView) view.findViewById(R.id.civ_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        phoneView = (TextView) view.findViewById(R.id.tv_phone);

        showLocatorInfo();
        observeData();
        fetchLocator();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Defaults of null and -1 mean "launch nothing"; only entries that assign clazz reach the
        // startActivityForResult block below.
        Class<?> clazz = null;
        int requestCode = -1;
        int settingType = -1;
        switch (v.getId()) {
            case R.id.rl_nutale_profile:
                requestCode = 1;
                clazz = NutaleProfileActivity.class;
                break;
            case R.id.iv_list_ar:
                requestCode = 2;
                clazz = NutaleQRCodeActivity.class;
                break;
            case R.id.tv_setting_phone:
                requestCode = 3;
                clazz = OwnerPhoneActivity.class;
                break;
            case R.id.tv_setting_shake:
                requestCode = 4;
                settingType = 1;
                clazz = NutaleAlarmActivity.class;
                break;
            case R.id.tv_setting_dismantle:
                requestCode = 5;
                settingType = 2;
                clazz = NutaleAlarmActivity.class;
                break;
            case R.id.tv_setting_power_off:
                requestCode = 6;
                settingType = 3;
                clazz = NutaleAlarmActivity.class;
                break;
            case R.id.tv_setting_displacement:
                requestCode = 7;
                settingType = 4;
                clazz = NutaleAlarmActivity.class;
                break;
            case R.id.tv_setting_other:
                requestCode = 8;
                settingType = 5;
                clazz = NutaleAlarmActivity.class;
                break;
            case R.id.tv_setting_monitor:
                // isValidMobile is checked first because the phone number is read through
                // device.mobile, which this branch would otherwise dereference unchecked.
                if (locator != null &&
                    locator.isValidMobile()) {
                    showCallDialog(locator.device.mobile.phoneNumber);
                } else {
                    ToastUtils.showToast(getActivity(), R.string.toast_device_mobile_null);
                }
                break;
            case R.id.tv_setting_sleep:
                requestCode = 9;
                clazz = NutaleSleepActivity.class;
                break;
            case R.id.tv_setting_rental:
                // Both the locator and the user from the observer are needed to build the URL;
                // until the user has been published, this entry and the two web entries below do
                // nothing. The query carries the IMEI and the user's access token.
                if (locator != null &&
                    user != null) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url",
                            String.format("http://m.vendor.example:31070?imei=%s&access_token=%s",
                            locator.getIMEI(), user.accessToken));
                    startActivity(intent);
                }
                break;
            case R.id.tv_setting_region:
                requestCode = 10;
                clazz = SafeRegionManageActivity.class;
                break;
            case R.id.tv_setting_recharge:
                if (locator != null &&
                    user != null) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url",
                            String.format("http://m.vendor.example/service/renew?locator_uuid=%s&access_token=%s",
                            locator.uuid, user.accessToken));
                    startActivity(intent);
                }
                break;
            case R.id.tv_setting_insurance:
                if (locator != null &&
                    user != null) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url",
                            String.format("http://m.vendor.example/insurance/%s?access_token=%s",
                            locator.uuid, user.accessToken));
                    startActivity(intent);
                }
                break;
            case R.id.tv_setting_unbind:
                showUnbindDialog();
                break;
        }
        // Entries that show dialogs, toasts or web pages leave clazz null and skip this.
        if (clazz != null &&
            getActivity() != null) {
            Intent intent = new Intent(getActivity(), clazz);
            intent.putExtra("locator", locator);
            // Only the five alarm entries set a type, 1 to 5; for example the power-off entry
            // sends requestCode 6 and type 3 to NutaleAlarmActivity.
            if (settingType > 0) {
                intent.putExtra("type", settingType);
            }
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Does nothing while the locator is null; a missing mobile leaves the phone text as it was.
     */
    private void showLocatorInfo() {
        if (locator != null) {
            ImageLoader.loadListImage(avatarView, locator.getAvatar());
            nameView.setText(locator.getName());
            if (locator.getMobile() != null) {
                phoneView.setText(locator.getMobile().buildString());
            }
        }
    }

    private void observeData() {
        // Keeps the latest user, possibly null, for the web entries in onClick.
        getUserViewModel().getUserLiveData().observe(this, (user) -> {
            SettingFragment.this.user = user;
        });

        locatorViewModel = getLocatorViewModel();
        // A non-null emission replaces the locator and redraws the header; a null one finishes the
        // host, whose cast requires a NutaleSettingActivity.
        locatorViewModel.observeLocator(locator.uuid).observe(this, (locator) -> {
            if (locator != null) {
                SettingFragment.this.locator = locator;
                showLocatorInfo();
            } else {
                NutaleSettingActivity activity = (NutaleSettingActivity) getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * The callback touches no views; a saved locator is shown only if the locator observer
     * publishes it. Failures are ignored and the current data stays on screen.
     */
    private void fetchLocator() {
        if (this.locator != null) {
            ApiClient.getLocatorService().queryLocator(locator.uuid).enqueue(new ApiCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    JSONObject jsonObject = ApiClient.parseJsonObject(responseBody);
                    if (jsonObject != null) {
                        Locator newLocator = JsonParser.fromJson(jsonObject.optString("locator"), Locator.class);
                        // A missing or unparsable "locator" field leaves stored data untouched.
                        if (newLocator != null && locatorViewModel != null) {
                            locatorViewModel.saveLocator(newLocator);
                        }
                    }
                }

                @Override
                public void onError(ApiError apiError) { }
            });
        }
    }

    private void showUnbindDialog() {
        DialogBuilder.AlertDialogBuilder builder =
            new DialogBuilder.AlertDialogBuilder(getActivity());
        builder.setMessage(R.string.setting_unbind_hint);
        builder.setNegativeButton(R.string.btn_cancel, null);
        // Cancel has no callback, so only confirming starts the unbind request.
        builder.setPositiveButton(R.string.btn_confirm, new DialogBuilder.DialogCallbacks.DialogCallback() {
            @Override
            public void onButtonClick(DialogFragment dialog, int button) {
                unbindLocator();
            }
        });

        builder.build().show(getActivity());
    }

    /**
     * Shows a dialog to make phone call.
     *
     * @param phoneNumber A phone number to call.
     */
    private void showCallDialog(final String phoneNumber) {
        final DialogBuilder.AlertDialogBuilder builder =
            new DialogBuilder.AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.text_tips);
        builder.setMessage(R.string.main_msg_call_device);
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.setPositiveButton(R.string.btn_make_call, new DialogBuilder.DialogCallbacks.DialogCallback() {
            @Override
            public void onButtonClick(DialogFragment dialog, int button) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        builder.build().show(getActivity());
    }

    /**
     * Unbinds the locator.
     */
    private void unbindLocator() {
        // The server delete comes first; the local copy is removed and the host finished only
        // after it succeeds.
        LoadingDialog.show(getActivity());
        ApiClient.getLocatorService().deleteLocator(locator.uuid).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                LoadingDialog.dismiss(getActivity());
                // Uses the field as it is when the response arrives, which may be a newer copy
                // from the observer.
                if (locatorViewModel != null) {
                    locatorViewModel.deleteLocator(locator);
                }
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(ApiError apiError) {
                // On failure the locator is kept locally and the screen stays open.
                LoadingDialog.dismiss(getActivity());
                ApiErrorUtils.showRequestError(getActivity(), apiError.errorCode, apiError.errorMsg);
            }
        });
    }
}
