/*
 * Collects a country calling code and a phone number and sends them to the server as a share
 * request for the locator passed in the intent. The submit item is enabled only while PhoneUtils
 * accepts the number: each text change invalidates the options menu, which is rebuilt and checked
 * again. The country code starts from PhoneUtils' default and can be replaced through the country
 * picker, whose result arrives in onActivityResult. A separate button shares an invitation text
 * built with the signed-in user's name.
 */
package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bingerz.android.countrycodepicker.CountryCode;
import com.bingerz.android.countrycodepicker.CountryCodePicker;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.util.PhoneUtils;

import java.util.HashMap;

public class SendShareInviteActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener
{
    private Locator locator;

    private TextView countryView;
    private EditText phoneInput;
    private Button shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_invite);
        setToolbarTitle(R.string.setting_list_name_share);

        Intent intent = getIntent();
        if(intent != null){
            locator = (Locator) intent.getSerializableExtra("locator");
        }

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch(item.getItemId()){
            case R.id.action_submit:
                 // Without a locator no request is sent and the method returns false.
                 if(locator == null){
                     break;
                 }
                 // The request runs asynchronously; the menu item goes on to the default handling
                 // right away, before any reply.
                 shareInvite(locator.uuid);
                 // falls through to the default handling
            default:
               ret = super.onOptionsItemSelected(item);
               break;
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        boolean isValidPhone = PhoneUtils.isValidPhoneNumber(countryView, phoneInput);
        MenuItem menuItem = menu.findItem(R.id.action_submit);
        menuItem.setEnabled(isValidPhone);
        return true;
    }

    /**
     * invalidateOptionsMenu makes the system call onCreateOptionsMenu again, and that is where the
     * enabled state of the submit item is recomputed.
     */
    public void refreshOptionsMenu(){
        invalidateOptionsMenu();
    }

    private void initViews(){
        countryView = findViewById(R.id.tv_country);
        phoneInput = findViewById(R.id.et_phone);
        shareButton = findViewById(R.id.btn_share_nut_app);

        countryView.setOnClickListener(this);
        phoneInput.addTextChangedListener(this);
        shareButton.setOnClickListener(this);
        countryView.setText(PhoneUtils.getCountryCallingCode(this));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_country: {
                CountryCodePicker picker = new CountryCodePicker();
                picker.start(this);
                break;
            }
            case R.id.btn_share_nut_app : {
                User user = UserRepository.getInstance().getUser();
                // Without a signed-in user the button does nothing.
                if(user != null){
                    String shareText = getString(R.string.text_share_nutale_app, user.name);
                    share(shareText);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code is handled, and the result code is not checked; a missing
        // data intent or country leaves the current code in place.
        switch (requestCode) {
            case CountryCodePicker.REQUEST_CODE_PICKER:
                if (data != null) {
                    CountryCode country = data
                            .getParcelableExtra(CountryCodePicker.EXTRA_CODE);
                    if(countryView != null && country != null){
                        countryView.setText(country.getCountryCodeStr());
                    }
                }
                break;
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

    public void shareInvite(String uuid){
        String country = countryView.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        // The displayed code passes through PhoneUtils.stripPlusSign before it becomes
        // country_code; the trimmed phone text is sent unchanged as phone_number.
        HashMap<String, String> requestBody = ApiClient.newStringMap("country_code", PhoneUtils.stripPlusSign(country));
        requestBody.put("phone_number", phone);
        LoadingDialog.show(this);
        ApiClient.getLocatorService().updateShareUser(uuid, requestBody).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(SendShareInviteActivity.this);
                // RESULT_OK makes the share list load again.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(ApiError apiError) {
                // On error the screen stays open with its input, so the user can correct it and
                // submit again.
                LoadingDialog.dismiss(SendShareInviteActivity.this);
                ApiErrorUtils.showRequestError(SendShareInviteActivity.this, apiError.errorCode, apiError.errorMsg);
            }
        });
    }
}
