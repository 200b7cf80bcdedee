package com.wellelio.nutale.ui;

import android.os.Bundle;

import com.wellelio.nutale.R;
import com.wellelio.nutale.ui.fragment.RegisterFragment;
import com.wellelio.nutale.util.FragmentUtils;

/**
 * Hosts RegisterFragment, whose menu_submit sits in this toolbar and which sets this activity's
 * result: RESULT_OK once registered, or RESULT_CANCELED with "mobile" for a number that already
 * has an account.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionbar);
        setToolbarTitle(R.string.text_register);

        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(getSupportFragmentManager(), new RegisterFragment(), R.id.contentFrame);
        }
    }
}
