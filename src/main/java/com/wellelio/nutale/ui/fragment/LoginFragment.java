/*
 * Runs the phone-and-password login screen. It prefills the country code and phone from
 * preferences and validates input. On submit it chains three network calls (login for an access
 * token, fetch the user with that token, fetch the locators) and handles the final response on the
 * main thread. The user is saved through UserViewModel mid-chain and the locators through
 * LocatorViewModel at the end, after which the hosting LoginActivity finishes with RESULT_OK. A
 * failing step passes its response unchanged down the chain, so handleLoginResponse sees the error
 * and clears the session.
 */
package com.wellelio.nutale.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bingerz.android.countrycodepicker.CountryCode;
import com.bingerz.android.countrycodepicker.CountryCodePicker;
import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Mobile;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.push.PushManager;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.model.LoginRequestBody;
import com.wellelio.nutale.ui.LoginActivity;
import com.wellelio.nutale.ui.RegisterActivity;
import com.wellelio.nutale.ui.ResetPasswordActivity;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.viewmodel.LocatorViewModel;
import com.wellelio.nutale.ui.viewmodel.UserViewModel;
import com.wellelio.nutale.ui.widget.ClearEditText;
import com.wellelio.nutale.util.InputValidator;
import com.wellelio.nutale.util.NetworkUtils;
import com.wellelio.nutale.util.PhoneUtils;
import com.wellelio.nutale.util.PreferenceUtils;
import com.wellelio.nutale.util.ToastUtils;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginFragment extends ViewModelFragment implements View.OnClickListener {

    private TextView countryText;
    private ClearEditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;

    /**
     * Both view models are set in initViewModels during onCreateView; userViewModel must exist
     * before any login request, because clearSession and saveUser use it.
     */
    private UserViewModel userViewModel;
    private LocatorViewModel locatorViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        countryText = rootView.findViewById(R.id.tv_country);
        phoneEdit = rootView.findViewById(R.id.et_phone);
        passwordEdit = rootView.findViewById(R.id.et_password);
        loginButton = rootView.findViewById(R.id.btn_login);
        countryText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        rootView.findViewById(R.id.tv_register).setOnClickListener(this);
        setupInputs();
        initViewModels();

        // Called with false each time the view is built, before any login has run.
        PushManager.getInstance().sendPushEnabled(false);

        return rootView;
    }

    /**
     * The saved country code gets a "+" prefixed, so a saved "86" shows as "+86"; with nothing
     * saved, the device-derived calling code is used instead.
     */
    private void setupInputs() {
        String countryCode;
        if (!TextUtils.isEmpty(savedCountryCode())) {
            countryCode = "+" + savedCountryCode();
        } else {
            countryCode = PhoneUtils.getCountryCallingCode(getActivity());
        }

        countryText.setText(countryCode);
        if (!TextUtils.isEmpty(savedPhone())) {
            phoneEdit.setText(savedPhone());
        }
        // Selecting all on focus lets a prefilled number be replaced just by typing.
        phoneEdit.setSelectAllOnFocus(true);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recolors on every edit: the c1 color when the number fits the country shown in
                // countryText, holo red otherwise. Input is never blocked, only marked.
                if (PhoneUtils.isValidPhoneWithCountryView(countryText, phoneEdit)) {
                    phoneEdit.setTextColor(ContextCompat.getColor(getActivity(), R.color.c1));
                } else {
                    phoneEdit.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
                }
            }
        });

        phoneEdit.setOnClickClearListener(new ClearEditText.OnClickClearListener() {
            @Override
            public void onClear(String cacheText) {
                if (!TextUtils.isEmpty(cacheText) && cacheText.equals(savedPhone())) {
                    saveCountryAndPhone("", "");
                }
            }
        });
    }

    private void initViewModels() {

        userViewModel = getUserViewModel();
        // Whenever a non-null user is emitted, its country and phone replace the saved pair, so
        // setupInputs prefills that account next time; a null user leaves the preferences as they
        // are.
        userViewModel.getUserLiveData().observe(this, user -> {
            if (user != null) {
                saveCountryAndPhone(user.getCountry(), user.getPhoneNumber());
            }
        });

        locatorViewModel = getLocatorViewModel();
    }

    /**
     * Both values are written together; passing two empty strings, as onClear does, makes
     * setupInputs fall back to the device calling code.
     */
    private void saveCountryAndPhone(String country, String phone) {
        PreferenceUtils.setSavedCountryCode(getActivity(), country);
        PreferenceUtils.setSavedPhoneNumber(getActivity(), phone);
    }

    private String savedCountryCode() {
        return PreferenceUtils.getSavedCountryCode(getActivity());
    }

    private String savedPhone() {
        return PreferenceUtils.getSavedPhoneNumber(getActivity());
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.tv_country: {
                // The picked country comes back through onActivityResult under REQUEST_CODE_PICKER.
                new CountryCodePicker().start(this);
                break;
            }
            case R.id.btn_login: {
                // The country code is taken from the text view as shown, for example "+86". The
                // password is trimmed too, so leading or trailing spaces are never sent.
                String countryCode = countryText.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                attemptLogin(countryCode, phone, password);
                break;
            }
            case R.id.tv_register: {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                // Request code 1 is matched in onActivityResult, where the registration result
                // either finishes the login screen or refills the inputs.
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.tv_forget_pwd: {
                Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
                startActivityForResult(intent, 2);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the country code picker
            case CountryCodePicker.REQUEST_CODE_PICKER:
                // A cancelled picker or missing extra leaves the current country text. A picked
                // country is shown, and the phone color is recomputed against it by the same rule
                // as the TextWatcher.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    CountryCode country =
                            data.getParcelableExtra(CountryCodePicker.EXTRA_CODE);
                    if (country != null) {
                        countryText.setText(country.getCountryCodeStr());
                        if (PhoneUtils.isValidPhoneWithCountryView(countryText, phoneEdit)) {
                            phoneEdit.setTextColor(ContextCompat.getColor(getActivity(), R.color.c1));
                        } else {
                            phoneEdit.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
                        }
                    }
                }
                break;
            case 1:
                // RESULT_OK from registration finishes LoginActivity with RESULT_OK too, with no
                // login request. Any other result that carries data refills the country and phone
                // from its "mobile" extra.
                if (resultCode == Activity.RESULT_OK) {
                    LoginActivity activity = (LoginActivity) getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                } else if (data != null) {
                    Mobile mobile = (Mobile) data.getSerializableExtra("mobile");
                    countryText.setText(mobile.countryCode);
                    phoneEdit.setText(mobile.phoneNumber);
                }
                break;

        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty phone,
     * phone invalid for the country, empty password, password not alphanumeric. Only when all pass
     * does it show the activity's loading state and call requestLogin.
     */
    private void attemptLogin(String country, String phone, String password) {
        // check for a phone number
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getActivity(), R.string.login_empty_phone);
        } else if (!PhoneUtils.isValidPhoneWithCode(country, phone)) {
            ToastUtils.showToast(getActivity(), R.string.login_input_valid_phone);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getActivity(), R.string.login_empty_pwd);
        } else if (!InputValidator.isAlphanumeric(password)) {
            ToastUtils.showToast(getActivity(), R.string.et_hint_input_password);
        } else {
            LoginActivity activity = (LoginActivity) getActivity();
            if (activity != null) {
                activity.showLoading();
            }
            requestLogin(country, phone, password);
        }
    }

    /**
     * Called on every failure path, so a partly finished chain, such as a user saved before the
     * locator call failed, does not leave the stored user behind.
     */
    private void clearSession() {
        userViewModel.deleteUser();
        ApiClient.clearServices();
    }

    /**
     * saveUserNow runs inside the chain, so the user is stored before the locator request is made.
     */
    private void saveUser(User user) {
        userViewModel.saveUserNow(user);
    }

    /**
     * Returns false only for a null error, meaning the response is not an error; any other error
     * is shown and returns true. Code 204 gets the invalid-phone toast instead of the generic
     * request error.
     */
    private boolean handleLoginError(ApiError apiError) {
        if (apiError == null) {
            return false;
        }

        if (apiError.errorCode == 204) {
            ToastUtils.showToast(getActivity(), R.string.login_input_valid_phone);
        } else {
            ApiErrorUtils.showRequestError(getActivity(), apiError.errorCode, apiError.errorMsg);
        }
        return true;
    }

    private void requestLogin(String country, String phone, String password) {

        // Offline, nothing is sent: the loading dialog is dismissed and a no-network toast is
        // shown.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            LoadingDialog.dismiss(getActivity());
            ToastUtils.showToast(getActivity(), R.string.err_no_network);
            return;
        }
        LoadingDialog.show(getActivity());
        // The chain is subscribed on the io scheduler and observed on the main thread, so the
        // Observer may touch views and the activity. Each flatMap passes a failed or unparsable
        // response on through Observable.just, so only a successful step starts the next request.
        ApiClient.getAuthLoginService().login(LoginRequestBody.createWithMobile(country, phone, password))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<String, Observable<String>>() {

                    @Override
                    public Observable<String> apply(String response) {
                        if (!ApiClient.isSuccessResponse(response)) {
                            return Observable.just(response);
                        }
                        JSONObject jsonObject = ApiClient.parseJsonObject(response);
                        if (jsonObject != null) {
                            // The access_token field is passed to getUser with a "Basic " prefix.
                            String token = jsonObject.optString("access_token");
                            return ApiClient.getAuthLoginService().getUser("Basic " + token);
                        }
                        return Observable.just(response);
                    }
                })
                .flatMap(new Function<String, Observable<String>>() {

                    @Override
                    public Observable<String> apply(String response) {
                        if (!ApiClient.isSuccessResponse(response)) {
                            return Observable.just(response);
                        }
                        JSONObject jsonObject = ApiClient.parseJsonObject(response);
                        if (jsonObject != null) {
                            // The "user" node is parsed into a User; if parsing fails, the user
                            // response itself goes to handleLoginResponse and no locator request
                            // is made.
                            String userNode = jsonObject.optString("user");
                            User user = JsonParser.fromJson(userNode, User.class);
                            if (user != null) {
                                saveUser(user);
                                return ApiClient.getLocatorService().getLocators();
                            }
                        }
                        return Observable.just(response);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

            @Override
            public void onNext(String response) {
                handleLoginResponse(response);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onComplete() {
                // onComplete only dismisses the dialog, because onNext has already handled the
                // outcome.
                LoadingDialog.dismiss(getActivity());
            }

            @Override
            public void onError(Throwable throwable) {
                // A thrown error, such as a network failure mid-chain, clears any user already
                // saved. The error is shown only while the fragment still has its LoginActivity,
                // and the dialog is dismissed either way.
                clearSession();
                throwable.printStackTrace();
                LoginActivity activity = (LoginActivity) getActivity();
                if (activity != null) {
                    ApiError apiError = ApiErrorUtils.createApiErrorFromThrowable(throwable);
                    ApiErrorUtils.showRequestError(activity, apiError.errorCode, apiError.errorMsg);
                }
                LoadingDialog.dismiss(getActivity());
            }

            public void handleLoginResponse(String response) {
                // parseApiError with false first decides whether the final string is an error.
                // Otherwise a non-empty locators node is parsed and saved, and the activity
                // finishes with RESULT_OK even when no locators came back.
                if (handleLoginError(ApiClient.parseApiError(response, false))) {
                    clearSession();
                } else {
                    JSONObject jsonObject = ApiClient.parseJsonObject(response);
                    if (jsonObject == null) {
                        clearSession();
                    } else {
                        String locatorsNode = jsonObject.optString("locators");
                        if (!TextUtils.isEmpty(locatorsNode)) {
                            ArrayList<Locator> locators = JsonParser.parseLocators(locatorsNode);
                            if (locators != null && !locators.isEmpty()) {
                                locatorViewModel.saveLocators(locators);
                            }
                        }
                        LoginActivity activity = (LoginActivity) getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                }
            }
        });
    }
}
