/*
 * Hosts the reset-password screen in the shared toolbar layout and adds the reset fragment to the
 * content frame only when none is already there.
 */
package com.wellelio.nutale.ui;

import android.os.Bundle;

import com.wellelio.nutale.R;
import com.wellelio.nutale.ui.fragment.ResetPasswordFragment;
import com.wellelio.nutale.util.FragmentUtils;

public class ResetPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionbar);
        setToolbarTitle(R.string.reset_password_title);

        // After a configuration change the fragment manager restores the fragment itself, so
        // looking it up first avoids adding a second copy.
        ResetPasswordFragment resetFragment = (ResetPasswordFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if (resetFragment == null) {
            resetFragment = new ResetPasswordFragment();
            FragmentUtils.addFragment(getSupportFragmentManager(),
                    resetFragment, R.id.contentFrame);
        }
    }

}
