/*
 * Shows the settings for one locator and sends device commands for it. The public locator field
 * must be set before the view is created, because observeLocator reads its uuid. The stored
 * locator is observed through LocatorViewModel: each non-null value replaces the field and
 * refreshes the avatar, name, phone and power label, while a null value closes the host activity.
 * Alongside this, the locator is fetched from the server and saved through the view model, so the
 * fresh copy arrives through the same observer. Rows either open a sub-activity carrying the
 * locator or show a confirm dialog that sends a call, shutdown or unbind request behind a loading
 * dialog.
 */
package com.wellelio.nutale.ui.fragment;

import android.content.Intent;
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
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.ui.NutaleG1ModeActivity;
import com.wellelio.nutale.ui.NutaleG1ShareMgrActivity;
import com.wellelio.nutale.ui.NutaleG1SilencesActivity;
import com.wellelio.nutale.ui.NutaleProfileActivity;
import com.wellelio.nutale.ui.NutaleQRCodeActivity;
import com.wellelio.nutale.ui.NutaleSettingActivity;
import com.wellelio.nutale.ui.SafeRegionManageActivity;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.viewmodel.LocatorViewModel;
import com.wellelio.nutale.ui.widget.CircleImageView;
import com.wellelio.nutale.util.ToastUtils;

import org.json.JSONObject;

public class LocatorSettingFragment extends ViewModelFragment implements View.OnClickListener {
    /**
     * Set by the host before onCreateView and replaced by each non-null value the observer
     * receives.
     */
    public Locator locator;
    private LocatorViewModel viewModel;
    private CircleImageView avatarImage;
    private TextView shutdownText;
    private TextView nameText;
    private TextView phoneText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_nutale_g1_setting, container, false);
        layout.findViewById(R.id.rl_nutale_profile).setOnClickListener(this);
        layout.findViewById(R.id.iv_list_ar).setOnClickListener(this);
        layout.findViewById(R.id.tv_setting_region).setOnClickListener(this);
        layout.findViewById(R.id.tv_setting_share).setOnClickListener(this);
        layout.findViewById(R.id.tv_setting_mode).setOnClickListener(this);
        layout.findViewById(R.id.tv_setting_sleep).setOnClickListener(this);
        layout.findViewById(R.id.tv_setting_call).setOnClickListener(this);
        layout.findViewById(R.id.tv_setting_shutdown).setOnClickListener(this);
        layout.findViewById(R.id.tv_setting_unbind).setOnClickListener(this);

        avatarImage = (CircleImageView) layout.findViewById(R.id.civ_avatar);
        nameText = (TextView) layout.findViewById(R.id.tv_name);
        phoneText = (TextView) layout.findViewById(R.id.tv_phone);
        shutdownText = (TextView) layout.findViewById(R.id.tv_setting_shutdown);

        // Fills the views from the locator passed in, so something is shown before the observer or
        // the network responds.
        refreshViews();

        // Order matters: observeLocator assigns viewModel, and fetchLocator's success handler
        // discards the result while viewModel is still null.
        observeLocator();
        fetchLocator();

        return layout;
    }


    private void observeLocator() {
        viewModel = getLocatorViewModel();
        // Observed with the fragment as lifecycle owner, so updates stop once it is destroyed.
        viewModel.observeLocator(locator.uuid).observe(this, newLocator -> {
            if (newLocator != null) {
                locator = newLocator;
                refreshViews();
            } else {
                final NutaleSettingActivity activity = (NutaleSettingActivity) getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Stay at -1 and null for the call, power and unbind rows, so no activity is launched for
        // them.
        int reqCode = -1;
        Class target = null;
        switch (v.getId()) {
            case R.id.rl_nutale_profile:
                target = NutaleProfileActivity.class;
                reqCode = 1;
                break;
            case R.id.iv_list_ar:
                target = NutaleQRCodeActivity.class;
                reqCode = 2;
                break;
            case R.id.tv_setting_region:
                target = SafeRegionManageActivity.class;
                reqCode = 3;
                break;
            case R.id.tv_setting_share:
                target = NutaleG1ShareMgrActivity.class;
                reqCode = 4;
                break;
            case R.id.tv_setting_mode:
                target = NutaleG1ModeActivity.class;
                reqCode = 5;
                break;
            case R.id.tv_setting_sleep:
                target = NutaleG1SilencesActivity.class;
                reqCode = 6;
                break;
            case R.id.tv_setting_call:
                showCallDialog();
                break;
            case R.id.tv_setting_shutdown:
                // The action is chosen by matching the label that refreshViews set: the shutdown
                // label opens the confirm dialog, the turn-on label only shows a hint, and any
                // other text does nothing.
                String text = shutdownText.getText().toString().trim();
                if (text.equals(getString(R.string.btn_shutdown))) {
                    showShutdownDialog();
                } else if (text.equals(getString(R.string.setting_list_name_turn_on))) {
                    ToastUtils.showToast(getActivity(), R.string.toast_power_on_tips);
                }
                break;
            case R.id.tv_setting_unbind:
                showUnbindDialog();
                break;
        }

        if (target != null) {
            // Nothing is launched once the fragment is detached from its activity.
            final NutaleSettingActivity activity = (NutaleSettingActivity) getActivity();
            if (activity != null) {
                Intent intent = new Intent(getActivity(), target);
                // Each target receives the current locator under the "locator" key; putExtra
                // accepts it only because Locator is Parcelable or Serializable.
                intent.putExtra("locator", locator);
                startActivityForResult(intent, reqCode);
            }
        }
    }

    private void refreshViews() {
        // Leaves all views untouched while the locator or its device is missing.
        if (locator != null && locator.device != null) {
            ImageLoader.loadListImage(avatarImage, locator.getAvatar());
            nameText.setText(locator.getName());
            // With no mobile the phone text keeps whatever it showed before.
            if (locator.getMobile() != null) {
                String phone = locator.getMobile().buildString();
                phoneText.setText(phone);
            }

            // Values 0 and 1 both show the shutdown action and 2 shows the turn-on label; any
            // other value leaves the label unchanged.
            switch (locator.device.shutdown) {
                case 0:
                case 1:
                    shutdownText.setText(R.string.btn_shutdown);
                    break;
                case 2:
                    shutdownText.setText(R.string.setting_list_name_turn_on);
                    break;
            }
        }
    }


    /**
     * Queries the server by uuid and parses the "locator" member of the response; saving it
     * through the view model is what reaches refreshViews, through the observer.
     */
    private void fetchLocator() {
        if (locator != null) {
            ApiClient.getLocatorService().queryLocator(locator.uuid).enqueue(new ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    JSONObject object = ApiClient.parseJsonObject(response);
                    if (object != null) {
                        Locator newLocator = JsonParser.fromJson(object.optString("locator"), Locator.class);
                        if (newLocator != null && viewModel != null) {
                            viewModel.saveLocator(newLocator);
                        }
                    }
                }

                @Override
                public void onError(ApiError error) {
                }
            });
        }
    }


    /**
     * Each confirm dialog sends its request only from the positive button; cancel has no callback
     * attached.
     */
    private void showCallDialog() {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(getActivity());
        builder.setMessage(R.string.msg_call_gps);
        builder.setPositiveButton(R.string.btn_confirm, new DialogBuilder.DialogCallbacks.DialogCallback() {
            @Override
            public void onButtonClick(DialogFragment fragment, int which) {
                requestCall();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.build().show(getActivity());
    }

    private void showShutdownDialog() {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.msg_shutdown_gps);
        builder.setPositiveButton(R.string.btn_confirm, new DialogBuilder.DialogCallbacks.DialogCallback() {
            @Override
            public void onButtonClick(DialogFragment fragment, int which) {
                requestShutdown();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.build().show(getActivity());
    }

    private void showUnbindDialog() {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(getActivity());
        builder.setMessage(R.string.msg_unbind_gps);
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.setPositiveButton(R.string.btn_confirm, new DialogBuilder.DialogCallbacks.DialogCallback() {
            @Override
            public void onButtonClick(DialogFragment fragment, int which) {
                requestUnbind();
            }
        });
        builder.build().show(getActivity());
    }

    /**
     * Requests use the uuid of the locator currently held; the loading dialog is dismissed on both
     * success and error.
     */
    private void requestCall() {
        LoadingDialog.show(getActivity());
        ApiClient.getLocatorService().callLocator(locator.uuid).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(getActivity());
                ToastUtils.showToast(getActivity(), R.string.toast_send_success);
            }

            @Override
            public void onError(ApiError error) {
                LoadingDialog.dismiss(getActivity());
                ApiErrorUtils.showRequestError(getActivity(), error.errorCode, error.errorMsg);
            }
        });
    }

    private void requestShutdown() {
        LoadingDialog.show(getActivity());
        ApiClient.getLocatorService().shutdownLocator(locator.uuid).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(getActivity());
                ToastUtils.showToast(getActivity(), R.string.toast_request_shutdown_finish);
            }

            @Override
            public void onError(ApiError error) {
                LoadingDialog.dismiss(getActivity());
                // Error code 335 gets the offline toast; every other code goes to the shared error
                // display.
                if (error.errorCode == 335) {
                    ToastUtils.showToast(getActivity(), R.string.toast_gps_offline);
                } else {
                    ApiErrorUtils.showRequestError(getActivity(), error.errorCode, error.errorMsg);
                }
            }
        });
    }

    private void requestUnbind() {
        LoadingDialog.show(getActivity());
        // Asks the server to delete the locator; the stored copy is removed only after that
        // succeeds.
        ApiClient.getLocatorService().deleteLocator(locator.uuid).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(getActivity());
                // Removes the stored copy, then closes the host activity while it is attached.
                if (viewModel != null) {
                    viewModel.deleteLocator(locator);
                }
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(ApiError error) {
                LoadingDialog.dismiss(getActivity());
                // On failure the stored locator and the screen are kept, and the error is shown.
                ApiErrorUtils.showRequestError(getActivity(), error.errorCode, error.errorMsg);
            }
        });
    }

}
