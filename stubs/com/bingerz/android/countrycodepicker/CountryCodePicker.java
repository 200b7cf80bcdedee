/*
 * Stand-in for the country code picker library (com.bingerz.android:countrycodepicker): the real
 * one can't be had here (no registry serves it). start(...) opens CountryCodeActivity for a
 * result under REQUEST_CODE_PICKER; the chosen CountryCode comes back under EXTRA_CODE.
 */
package com.bingerz.android.countrycodepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class CountryCodePicker {

    public static String EXTRA_CODE = "countryCode";

    public final static int REQUEST_CODE_PICKER = 604;

    public void start(Activity activity) {
        activity.startActivityForResult(intent(activity), REQUEST_CODE_PICKER);
    }

    public void start(Fragment fragment) {
        fragment.startActivityForResult(intent(fragment.getActivity()), REQUEST_CODE_PICKER);
    }

    private static Intent intent(Context context) {
        return new Intent(context, CountryCodeActivity.class);
    }
}
