/*
 * Hosts the login screen. On creation it reuses a LoginFragment already in the content frame, as
 * happens after state restoration, or adds a new one.
 */
package com.wellelio.nutale.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.wellelio.nutale.R;
import com.wellelio.nutale.ui.fragment.LoginFragment;
import com.wellelio.nutale.util.FragmentUtils;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_actionbar);
        FragmentManager fragmentManager = getSupportFragmentManager();
        LoginFragment loginFragment = (LoginFragment) fragmentManager
                .findFragmentById(R.id.contentFrame);

        // Adding only when none is found avoids stacking a second login fragment after a recreate.
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            FragmentUtils.addFragment(fragmentManager, loginFragment, R.id.contentFrame);
        }
    }
}
