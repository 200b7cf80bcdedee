/*
 * Collects the owner's name, country calling code and phone number for a device being bound,
 * prefilling them from the host activity's locator owner when one exists. Edits to the name and
 * phone fields invalidate the options menu, and each rebuild enables the submit item only when the
 * form validates. Tapping the country code opens a picker, and its result replaces the code.
 * Submitting writes the trimmed values into the locator's owner as a single mobile and passes the
 * locator to the activity's bindOwner.
 */
package com.wellelio.nutale.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bingerz.android.countrycodepicker.CountryCode;
import com.bingerz.android.countrycodepicker.CountryCodePicker;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Mobile;
import com.wellelio.nutale.db.entity.Owner;
import com.wellelio.nutale.ui.BindGuideActivity;
import com.wellelio.nutale.ui.widget.ClearEditText;
import com.wellelio.nutale.util.PhoneUtils;

public class BindGuideFragment extends ViewModelFragment implements TextWatcher, View.OnClickListener {
    private ClearEditText nameEdit;
    private TextView countryText;
    private ClearEditText phoneEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_bind_guide_owner_info, container, false);
        nameEdit = (ClearEditText) layout.findViewById(R.id.et_name);
        countryText = (TextView) layout.findViewById(R.id.tv_country);
        phoneEdit = (ClearEditText) layout.findViewById(R.id.et_phone);

        // Both editable fields share this fragment as watcher, so any edit ends in
        // afterTextChanged and a menu rebuild.
        nameEdit.addTextChangedListener(this);
        // Default calling code from the device; replaced below when the existing owner already has
        // a mobile.
        countryText.setText(PhoneUtils.getCountryCallingCode(getActivity()));
        countryText.setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);


        setHasOptionsMenu(true);

        // The cast requires the host to be a BindGuideActivity; any other host throws
        // ClassCastException before the null check runs.
        BindGuideActivity activity = (BindGuideActivity) getActivity();
        if (activity != null && activity.locator != null
                && activity.locator.device != null && activity.locator.device.owner != null) {
            final Owner owner = activity.locator.device.owner;
            if (!TextUtils.isEmpty(owner.name)) {
                nameEdit.setText(owner.name);
                // The cursor index is clamped to input_max_length, so a stored name longer than
                // that limit still gets a valid position: a 25-character name with a limit of 20
                // puts the cursor at 20.
                int maxLength = getResources().getInteger(R.integer.input_max_length);
                int length = owner.name.length() < maxLength ? owner.name.length() : maxLength;
                nameEdit.setSelection(length);
            }

            if (owner.mobiles != null && !owner.mobiles.isEmpty()) {
                // Only the first mobile is shown; any further entries are not displayed and are
                // dropped by saveOwner on submit.
                final Mobile mobile = owner.mobiles.get(0);
                countryText.setText(mobile.getFormatCountry());
                phoneEdit.setText(mobile.phoneNumber);
            }
        }
        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_submit, menu);
        MenuItem submitItem = menu.findItem(R.id.action_submit);
        // Runs on every rebuild triggered by refreshMenu, so the enabled state follows the current
        // field contents.
        final boolean isEnable = isFormValid();
        submitItem.setEnabled(isEnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_submit:
                // Values are trimmed exactly as in isFormValid, so what is saved matches what was
                // validated.
                String nameStr = nameEdit.getText().toString().trim();
                String countryStr = countryText.getText().toString().trim();
                String phoneStr = phoneEdit.getText().toString().trim();
                saveOwner(nameStr, countryStr, phoneStr);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_country:
                // Started with the fragment, so the picker result comes back to this fragment's
                // onActivityResult under REQUEST_CODE_PICKER.
                new CountryCodePicker().start(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the picker's result is handled. The result code is not checked, so a result with
            // null data leaves the country unchanged.
            case CountryCodePicker.REQUEST_CODE_PICKER:
                if (data != null) {
                    CountryCode selectedCountry = data.getParcelableExtra(CountryCodePicker.EXTRA_CODE);
                    if (countryText != null && selectedCountry != null) {
                        countryText.setText(selectedCountry.getCountryCodeStr());
                    }
                }
                break;
        }
    }

    /**
     * Does nothing unless the activity, its locator and the device are all present; creates an
     * owner if none exists and overwrites the name.
     */
    private void saveOwner(String name, String country, String phone) {
        BindGuideActivity activity = (BindGuideActivity) getActivity();
        if (activity != null && activity.locator != null && activity.locator.device != null) {
            if (activity.locator.device.owner == null) {
                activity.locator.device.owner = new Owner();
            }

            activity.locator.device.owner.name = name;

            final Mobile mobile = new Mobile();
            // The displayed code may carry a leading plus sign, which is removed before it is
            // stored.
            mobile.countryCode = PhoneUtils.stripPlusSign(country);
            mobile.phoneNumber = phone;

            // Clearing before adding leaves exactly one mobile; this relies on the owner's mobiles
            // list being non-null.
            activity.locator.device.owner.mobiles.clear();
            activity.locator.device.owner.mobiles.add(mobile);

            activity.bindOwner(activity.locator);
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
        // Only this callback reacts; the other two TextWatcher methods are required by the
        // interface and are left empty.
        refreshMenu();
    }

    private void refreshMenu() {
        final BindGuideActivity activity = (BindGuideActivity) getActivity();
        if (activity != null) {
            // Asking the activity to invalidate its menu makes it call onCreateOptionsMenu again,
            // which re-evaluates isFormValid.
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Valid when the trimmed name and phone are non-empty and PhoneUtils accepts the phone number
     * together with the country code.
     */
    private boolean isFormValid() {
        String name = nameEdit.getText().toString().trim();
        String country = countryText.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        return !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(phone)
                && PhoneUtils.isValidPhoneWithCode(country, phone);
    }

}
