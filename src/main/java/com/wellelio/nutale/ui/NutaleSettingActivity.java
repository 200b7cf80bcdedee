package com.wellelio.nutale.ui;

import android.os.Bundle;

import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.ui.fragment.LocatorSettingFragment;
import com.wellelio.nutale.ui.fragment.SettingFragment;
import com.wellelio.nutale.util.FragmentUtils;

/**
 * Settings of the locator passed as "locator": LocatorSettingFragment for a G1, SettingFragment
 * otherwise. The fragment's locator is set before its view is made.
 */
public class NutaleSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionbar);
        setTitleText(R.string.setting_title);

        Locator locator = (Locator) getIntent().getSerializableExtra("locator");
        if (locator == null) {
            finish();
            return;
        }

        if (locator.isG1()) {
            LocatorSettingFragment fragment = (LocatorSettingFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            if (fragment == null) {
                fragment = new LocatorSettingFragment();
                FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
            }
            fragment.locator = locator;
        } else {
            SettingFragment fragment = (SettingFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            if (fragment == null) {
                fragment = new SettingFragment();
                FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
            }
            fragment.locator = locator;
        }
    }
}
