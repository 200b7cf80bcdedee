/*
 * Drives a password reset by phone: the user picks a country calling code, enters a phone number,
 * asks the server for a verification code, then submits the code and a new password. A phone-field
 * watcher enables the get-code button and resets the send counter, lock and timer. That watcher
 * and the code and password watchers all invalidate the host's options menu, so
 * onCreateOptionsMenu re-enables submit from canSubmit. codeSendCount, codeLocked and
 * countDownTimer are shared by the click handler, the captcha callback and the watcher. A
 * successful reset closes the host activity with RESULT_OK.
 */
package com.wellelio.nutale.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.wellelio.nutale.R;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.model.GetCaptchaRequestBody;
import com.wellelio.nutale.rxApi.model.ResetPasswordRequestBody;
import com.wellelio.nutale.ui.ResetPasswordActivity;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.widget.ClearEditText;
import com.wellelio.nutale.util.InputValidator;
import com.wellelio.nutale.util.PhoneUtils;
import com.wellelio.nutale.util.ToastUtils;

public class ResetPasswordFragment extends ViewModelFragment implements TextWatcher, View.OnClickListener {
    private TextView countryText;
    private ClearEditText phoneInput;
    private Button getCodeButton;
    private EditText codeInput;
    private EditText passwordInput;

    public ResetPasswordFragment() {
    }

    /**
     * Runs 60 seconds, ticking each second; the label shows whole seconds left by integer
     * division, e.g. 45,300 ms left shows 45. onFinish re-enables the button with the retry label.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            getCodeButton.setText(getString(R.string.btn_get_code_countdown, "" + millisUntilFinished / 1000));
        }

        public void onFinish() {
            getCodeButton.setText(R.string.btn_retry_get_code);
            getCodeButton.setEnabled(true);
        }
    };
    /**
     * Set by handleApiError on error code 210; while true, a get-code click shows the retry-limit
     * dialog instead of sending a request. Only the phone watcher clears it, when it sees a valid
     * number.
     */
    private boolean codeLocked = false;
    /**
     * Counts successful sends plus the skipped second click; 0 means nothing has been sent yet for
     * the current number.
     */
    private int codeSendCount = 0;

    @Override
    public void onDestroy() {
        // Nulled after cancelling so that a captcha response arriving after destroy finds null and
        // does not start the timer again; the phone watcher checks for null as well.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        countryText = (TextView) rootView.findViewById(R.id.tv_country);
        phoneInput = (ClearEditText) rootView.findViewById(R.id.et_phone);
        getCodeButton = (Button) rootView.findViewById(R.id.btn_get_code);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        countryText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // setupViews needs the fields above assigned first, because it reads countryText and
        // attaches listeners to the inputs.
        setupViews();

        // Lets this fragment inflate the submit item and receive its selection.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void setupViews() {
        countryText.setText(PhoneUtils.getCountryCallingCode(getActivity()));
        // The button starts disabled until the phone watcher sees a valid number.
        getCodeButton.setEnabled(false);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that yields a valid number resets the send state, so a new number
                // starts fresh. The label is chosen before codeSendCount is reset, so a number
                // edited after a send shows the retry label.
                if (PhoneUtils.isValidPhoneNumber(countryText, phoneInput)) {
                    getCodeButton.setText(codeSendCount == 0 ? R.string.btn_get_code : R.string.btn_retry_get_code);
                    getCodeButton.setEnabled(true);

                    codeSendCount = 0;
                    codeLocked = false;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                } else {
                    getCodeButton.setEnabled(false);
                }
                // Runs for both valid and invalid numbers, since canSubmit also checks the phone.
                refreshOptionsMenu();
            }
        });

        // The fragment itself is the watcher for these two fields; its afterTextChanged only
        // refreshes the menu.
        codeInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the country code picker
            case CountryCodePicker.REQUEST_CODE_PICKER:
                if (data != null) {
                    CountryCode country = data.getParcelableExtra(CountryCodePicker.EXTRA_CODE);
                    if (countryText != null && country != null)
                        countryText.setText(country.getCountryCodeStr());
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_submit, menu);

        MenuItem item = menu.findItem(R.id.action_submit);
        // Runs again on each invalidateOptionsMenu call, so the item's enabled state follows
        // canSubmit.
        item.setEnabled(canSubmit());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_submit:
                // submit does not call canSubmit itself; the menu item's enabled state is the only
                // gate.
                submit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshOptionsMenu() {
        // The host must be a ResetPasswordActivity or this cast throws; when the fragment is
        // detached it is null and nothing is refreshed.
        ResetPasswordActivity activity = (ResetPasswordActivity) getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        refreshOptionsMenu();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_country:
                CountryCodePicker codePicker = new CountryCodePicker();
                // Passing the fragment routes the picker's result to onActivityResult under
                // REQUEST_CODE_PICKER.
                codePicker.start(this);
                break;
            case R.id.btn_get_code:
                // Trace for one number: the first click sends, and on success the count goes from
                // 0 to 1, the timer starts and the button is disabled. After the timer ends, the
                // next click only raises the count to 2. The click after that sends again, and
                // success makes it 3. Later clicks keep sending.
                if (codeLocked) {
                    ApiErrorUtils.showRetryLimitDialog(getActivity());
                } else if (codeSendCount == 1) {
                    // the second click is only counted, no request is sent
                    codeSendCount++;
                } else {
                    requestCaptcha(countryText.getText().toString().trim(), phoneInput.getText().toString().trim());
                }
                break;
        }
    }

    public boolean canSubmit() {
        // Fields are read trimmed, so input made only of whitespace counts as empty.
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        return !TextUtils.isEmpty(code) && !TextUtils.isEmpty(password) &&
                InputValidator.isAlphanumeric(password) &&
                PhoneUtils.isValidPhoneNumber(countryText, phoneInput);
    }

    public void submit() {
        resetPassword(countryText.getText().toString().trim(),
                phoneInput.getText().toString().trim(),
                codeInput.getText().toString().trim(),
                passwordInput.getText().toString().trim());
    }

    /**
     * Returns false only for a null error; otherwise it shows the error and returns true.
     */
    private boolean handleApiError(ApiError error) {
        if (error == null) {
            return false;
        }
        ApiErrorUtils.showRequestError(getActivity(), error.errorCode, error.errorMsg);

        // this error code blocks further code requests
        if (error.errorCode == 210) {
            codeLocked = true;
        }
        return true;
    }

    private void requestCaptcha(String countryCode, String phone) {
        // Hidden again in both callbacks below.
        LoadingDialog.show(getActivity());
        ApiClient.getAuthLoginService().getCaptcha(GetCaptchaRequestBody.createGetCaptchaRequestBodyWithMobile(countryCode, phone, "NUT_RESET_PASSWORD"))
                .enqueue(new ApiCallback() {
                    @Override
                    public boolean shouldCheckApiError() {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        LoadingDialog.hide(getActivity());
                        // The counter rises only on success; a failed request leaves it and the
                        // button state unchanged.
                        codeSendCount++;
                        if (countDownTimer != null) {
                            countDownTimer.start();
                        }
                        // Stays disabled until the timer's onFinish, or until a phone edit
                        // re-enables it.
                        getCodeButton.setEnabled(false);
                    }

                    @Override
                    public void onError(ApiError error) {
                        LoadingDialog.hide(getActivity());
                        handleApiError(error);
                    }
                });
    }

    private void resetPassword(String countryCode, String phone, String code, String password) {
        ApiClient.getAuthLoginService().resetPassword(new ResetPasswordRequestBody(countryCode, phone, code, password))
                .enqueue(new ApiCallback() {
                    @Override
                    public boolean shouldCheckApiError() {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        LoadingDialog.hide(getActivity());
                        ToastUtils.showToast(getActivity(), R.string.reset_password_success);
                        // Sets RESULT_OK on the host and finishes it so the caller learns the
                        // reset succeeded; skipped if the fragment is already detached.
                        ResetPasswordActivity activity = (ResetPasswordActivity) getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        LoadingDialog.hide(getActivity());
                        handleApiError(error);
                    }
                });
    }

}
