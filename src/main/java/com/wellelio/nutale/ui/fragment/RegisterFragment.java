/*
 * Runs the phone sign-up form: it picks a country code, requests a verification code by SMS and
 * submits the registration, then stores the new user and finishes the host activity. The
 * phone-field watcher, the 60-second countdown and onClick share codeRequestCount and rateLimited
 * to decide the button's label, whether it is enabled and whether a press sends a request. Every
 * edit to the phone, code or password field invalidates the options menu, so onCreateOptionsMenu
 * re-evaluates isFormValid and enables or disables submit. Registration runs as an Rx chain: the
 * register call is followed by a user fetch with the returned token, and the result is handled on
 * the main thread.
 */
package com.wellelio.nutale.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bingerz.android.countrycodepicker.CountryCode;
import com.bingerz.android.countrycodepicker.CountryCodePicker;
import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Mobile;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.model.GetCaptchaRequestBody;
import com.wellelio.nutale.rxApi.model.RegisterRequestBody;
import com.wellelio.nutale.ui.RegisterActivity;
import com.wellelio.nutale.ui.WebViewActivity;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.viewmodel.UserViewModel;
import com.wellelio.nutale.ui.widget.ClearEditText;
import com.wellelio.nutale.util.InputValidator;
import com.wellelio.nutale.util.PhoneUtils;
import com.wellelio.nutale.util.PreferenceUtils;
import com.wellelio.nutale.util.ToastUtils;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

public class RegisterFragment extends ViewModelFragment implements TextWatcher, View.OnClickListener {
    private TextView countryView;
    private ClearEditText phoneInput;
    private EditText codeInput, passwordInput;
    private Button getCodeButton;

    private UserViewModel userViewModel;

    /**
     * Counts down 60 s in 1 s steps while the get-code button is disabled after a code request
     * succeeds, showing whole seconds left (millisUntilFinished 42000 gives "42"). When it
     * finishes, the button is re-enabled with the retry label.
     */
    CountDownTimer countDownTimer = new CountDownTimer(
        60000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setText(getString(R.string.btn_get_code_countdown, millisUntilFinished / 1000 + ""));
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(R.string.btn_retry_get_code);
            getCodeButton.setEnabled(true);
        }
    };
    /**
     * Set only when a request fails with error code 210; while set, get-code presses show the
     * retry-limit dialog instead of sending a request. Cleared whenever a valid phone number is
     * entered.
     */
    private boolean rateLimited = false;
    /**
     * Successful code requests for the current phone number. It is incremented in the request
     * callback and by the skipped press in onClick, and reset to 0 whenever the phone field holds
     * a valid number.
     */
    private int codeRequestCount = 0;

    @Override
    public void onDestroy() {
        // Stops pending ticks, which would otherwise touch getCodeButton after the fragment is
        // gone; the field is nulled so the phone watcher's null check skips the cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        countryView = (TextView) view.findViewById(R.id.tv_country);
        phoneInput = (ClearEditText) view.findViewById(R.id.et_phone);
        getCodeButton = (Button) view.findViewById(R.id.btn_get_code);
        codeInput = (EditText) view.findViewById(R.id.et_code);
        passwordInput = (EditText) view.findViewById(R.id.et_password);

        countryView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        view.findViewById(R.id.tv_use_clause).setOnClickListener(this);
        view.findViewById(R.id.tv_privacy_agreement).setOnClickListener(this);

        // Both steps need the view fields bound above, so they must come after the findViewById
        // calls.
        setupInputs();
        observeUser();
        setHasOptionsMenu(true);

        return view;
    }

    private void setupInputs() {
        countryView.setText(PhoneUtils.getCountryCallingCode(getActivity()));
        // Starts disabled; the phone watcher enables it once PhoneUtils accepts the country and
        // number.
        getCodeButton.setEnabled(false);

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The label is picked from codeRequestCount before it is reset, so a number edited
                // after a sent code shows the retry text. Editing the number also cancels any
                // running countdown and lifts the rate limit.
                if (PhoneUtils.isValidPhoneNumber(countryView, phoneInput)) {
                    getCodeButton.setText(codeRequestCount == 0 ?
                        R.string.btn_get_code : R.string.btn_retry_get_code);
                    getCodeButton.setEnabled(true);
                    codeRequestCount = 0;
                    rateLimited = false;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                } else {
                    getCodeButton.setEnabled(false);
                }
                // Runs for both branches, because phone validity is also part of isFormValid.
                refreshOptionsMenu();
            }
        });

        codeInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
    }

    private void observeUser() {
        userViewModel = getUserViewModel();
        // Observed with the fragment as lifecycle owner; whenever a non-null user is published,
        // its country and phone number are written to preferences through saveAccount.
        userViewModel.getUserLiveData().observe(this, (User user) -> {
            if (user != null) {
                saveAccount(user.getCountry(), user.getPhoneNumber());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CountryCodePicker.REQUEST_CODE_PICKER:
                // A cancelled picker can return no Intent; countryView is checked because the
                // result may arrive when no view is bound.
                if (data != null) {
                    CountryCode country =
                        data.getParcelableExtra(CountryCodePicker.EXTRA_CODE);
                    if (countryView != null &&
                        country != null) {
                        countryView.setText(country.getCountryCodeStr());
                    }
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_submit, menu);
        // Called again after each invalidateOptionsMenu, so the enabled state always reflects the
        // current inputs.
        menu.findItem(R.id.action_submit).setEnabled(isFormValid());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_submit:
                submit();
                break;
        }
        // Submit is handled above but the return value still comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void refreshOptionsMenu() {
        // The cast requires the host to be a RegisterActivity; a null activity while detached is
        // skipped.
        RegisterActivity activity = (RegisterActivity) getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by the code and password fields, whose only effect is to refresh the submit item.
        refreshOptionsMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_country:
                new CountryCodePicker().start(this);
                break;
            case R.id.btn_get_code:
                // Code 210 in handleError sets rateLimited, so the limit is checked before any
                // counting. The count is 0 on the first press and 1 only after a code was sent, so
                // the first request always goes out; from 2 upward every press sends one.
                if (rateLimited) {
                    ApiErrorUtils.showRetryLimitDialog(getActivity());
                } else {
                    // The first retry press is only counted; the next one sends the request.
                    if (codeRequestCount == 1) {
                        codeRequestCount++;
                        return;
                    }

                    requestCaptcha(countryView.getText().toString().trim(),
                        phoneInput.getText().toString().trim());
                }
                break;
            case R.id.tv_use_clause:
                openWebPage("http://m.vendor.example/useAgreement");
                break;
            case R.id.tv_privacy_agreement:
                openWebPage("http://m.vendor.example/privacyPolicy");
                break;
        }
    }

    /**
     * Performs no validation itself; it is reached from the submit menu item, which is enabled
     * only while isFormValid returns true.
     */
    public void submit() {
        register(countryView.getText().toString().trim(),
            phoneInput.getText().toString().trim(),
            codeInput.getText().toString().trim(),
            passwordInput.getText().toString().trim());
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * All four conditions must hold: non-empty code, a non-empty password that passes
     * InputValidator.isAlphanumeric, and a phone number PhoneUtils accepts for the shown country.
     */
    public boolean isFormValid() {
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        return !TextUtils.isEmpty(code) &&
               !TextUtils.isEmpty(password) &&
               InputValidator.isAlphanumeric(password) &&
               PhoneUtils.isValidPhoneNumber(countryView, phoneInput);
    }

    private void saveAccount(String countryCode, String phoneNumber) {
        PreferenceUtils.setSavedCountryCode(
            getActivity(), countryCode);
        PreferenceUtils.setSavedPhoneNumber(
            getActivity(), phoneNumber);
    }

    /**
     * Returns false only for a null error, which callers take to mean the response succeeded;
     * every non-null error is consumed here with a dialog, toast or binding prompt.
     */
    private boolean handleError(ApiError error) {
        boolean errorHandled = true;
        if (error == null) {
            errorHandled = false;
        } else if (error.errorCode == 203) {
            String countryCode = countryView.getText().toString().trim();
            String phoneNumber = phoneInput.getText().toString().trim();
            confirmAccountBinding(new Mobile(countryCode, phoneNumber));
        } else if (error.errorCode == 228) {
            ToastUtils.showToast(getActivity(), R.string.err_phone_registered);
        } else {
            ApiErrorUtils.showRequestError(getActivity(), error.errorCode, error.errorMsg);
            // The generic error dialog is still shown for 210; the flag only changes what later
            // get-code presses do.
            if (error.errorCode == 210) {
                rateLimited = true;
            }
        }
        return errorHandled;
    }

    /**
     * Asks before leaving; confirming returns RESULT_CANCELED with the Mobile in the "mobile"
     * extra, so the caller receives the number without a completed registration. Cancel only
     * closes the dialog.
     */
    private void confirmAccountBinding(final Mobile mobile) {
        final DialogBuilder.AlertDialogBuilder builder =
            new DialogBuilder.AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.text_tips);
        builder.setMessage(R.string.text_nut_account);
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.setPositiveButton(R.string.btn_confirm, new DialogBuilder.DialogCallbacks.DialogCallback() {
            @Override
            public void onButtonClick(DialogFragment dialog, int button) {
                RegisterActivity activity = (RegisterActivity) getActivity();
                if (activity != null) {
                    Intent intent = new Intent();
                    intent.putExtra("mobile", mobile);
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                    activity.finish();
                }
            }
        });

        builder.build().show(getActivity());
    }

    private void requestCaptcha(final String country, final String phone) {
        LoadingDialog.show(getActivity());
        ApiClient.getAuthLoginService().getCaptcha(
            GetCaptchaRequestBody.createGetCaptchaRequestBodyWithMobile(
                country, phone, "NUT_REGISTER_ACCOUNT"))
            .enqueue(new ApiCallback() {
                @Override
                public boolean shouldCheckApiError() {
                    return false;
                }

                @Override
                public void onSuccess(String responseBody) {
                    LoadingDialog.dismiss(getActivity());
                    // The count rises only after success, so a failed request leaves onClick's
                    // skip rule unchanged; the button stays disabled until the countdown's
                    // onFinish.
                    ++codeRequestCount;
                    countDownTimer.start();
                    getCodeButton.setEnabled(false);
                }

                @Override
                public void onError(ApiError apiError) {
                    LoadingDialog.dismiss(getActivity());
                    // The boolean result is ignored here; a null error just dismisses the loading
                    // dialog without any message.
                    handleError(apiError);
                }
            });
    }

    /**
     * Shows the loading dialog, which the Observer dismisses in both onError and onComplete.
     */
    private void register(final String country, final String phone, final String captcha, final String password) {
        LoadingDialog.show(getActivity());

        ApiClient.getAuthLoginService().register(RegisterRequestBody.createWithMobile(country,
            phone, captcha, password)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .flatMap(new Function<String, Observable<String>>() {
                // On success, load the user with the returned access token.
                @Override
                public Observable<String> apply(String responseBody) {
                    Observable<String> observable = null;
                    // An unsuccessful or unparsable register response is passed on unchanged so
                    // handleResponse can show its error; only a success with JSON goes on to fetch
                    // the user with "Basic " plus the access_token value.
                    if (!ApiClient.isSuccessResponse(responseBody)) {
                        observable = Observable.just(responseBody);
                    } else {
                        JSONObject jsonObject = ApiClient.parseJsonObject(responseBody);
                        if (jsonObject != null) {
                            String accessToken = jsonObject.optString("access_token");
                            observable = ApiClient.getAuthLoginService().getUser("Basic " + accessToken);
                        } else {
                            observable = Observable.just(responseBody);
                        }
                    }
                    return observable;
                }
            }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) { }

                @Override
                public void onNext(String responseBody) {
                    handleResponse(responseBody);
                }

                @Override
                public void onError(Throwable e) {
                    // Covers transport failures and exceptions from either call; API-level errors
                    // arrive through onNext instead.
                    ApiError apiError = ApiErrorUtils.createApiErrorFromThrowable(e);
                    ApiErrorUtils.showRequestError(getActivity(),
                        apiError.errorCode, apiError.errorMsg);
                    LoadingDialog.dismiss(getActivity());
                }

                @Override
                public void onComplete() {
                    LoadingDialog.dismiss(getActivity());
                }

                public void handleResponse(String responseBody) {
                    // Proceeds only when parseApiError finds no error, so an error passed on by
                    // flatMap never reaches the user parsing.
                    if (!handleError(ApiClient.parseApiError(responseBody, false))) {
                        JSONObject jsonObject = ApiClient.parseJsonObject(responseBody);
                        if (jsonObject != null) {
                            // The "user" field comes from the getUser response; it is saved before
                            // the activity finishes so observeUser can store its country and
                            // phone.
                            User user = JsonParser.fromJson(jsonObject.optString("user"), User.class);
                            if (userViewModel != null) {
                                userViewModel.saveUser(user);
                            }
                            RegisterActivity activity = (RegisterActivity) getActivity();
                            if (activity != null) {
                                // RESULT_OK tells the caller that registration and user loading
                                // both succeeded.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    }
                }
            });
    }
}
