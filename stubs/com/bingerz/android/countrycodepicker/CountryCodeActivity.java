/*
 * Stand-in for the country code picker library's CountryCodeActivity
 * (com.bingerz.android:countrycodepicker): the real one can't be had here (no registry serves
 * it). Lists every region libphonenumber supports as "English name +code", sorted by name; a tap
 * returns RESULT_OK with the chosen CountryCode under CountryCodePicker.EXTRA_CODE.
 */
package com.bingerz.android.countrycodepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodeActivity extends Activity {

    private final List<CountryCode> countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        for (String region : phoneUtil.getSupportedRegions()) {
            countries.add(new CountryCode(new Locale("", region).getDisplayCountry(Locale.ENGLISH),
                    region, phoneUtil.getCountryCodeForRegion(region)));
        }
        final Collator collator = Collator.getInstance(Locale.ENGLISH);
        Collections.sort(countries, new Comparator<CountryCode>() {
            @Override
            public int compare(CountryCode a, CountryCode b) {
                return collator.compare(a.mNameEn, b.mNameEn);
            }
        });

        List<String> items = new ArrayList<>();
        for (CountryCode country : countries) {
            items.add(country.mNameEn + " " + country.getCountryCodeStr());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(CountryCodePicker.EXTRA_CODE, countries.get(position)));
                finish();
            }
        });
        setContentView(listView);
    }
}
