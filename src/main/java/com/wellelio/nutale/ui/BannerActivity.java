/*
 * Hosts BannerFragment in a layout without an action bar and offers a logout that always ends in a
 * local logout. The fragment is added only when the container is empty, so a recreated activity
 * keeps the fragment the manager restored instead of stacking a second one. logout asks the server
 * first when online, but runs doLocalLogout whether that request succeeds or fails.
 */
package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;

import com.wellelio.nutale.R;
import com.wellelio.nutale.util.FragmentUtils;
import com.wellelio.nutale.util.NetworkUtils;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.fragment.BannerFragment;

public class BannerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_actionbar);
        BannerFragment fragment = (BannerFragment) getSupportFragmentManager().
                findFragmentById(R.id.contentFrame);
        // After a configuration change findFragmentById returns the restored fragment, so a new
        // one is added only on first creation.
        if (fragment == null) {
            fragment = new BannerFragment();
            FragmentUtils
                    .addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
    }

    public void logout() {
        // With no connection the server call is skipped entirely and the user is logged out
        // locally at once.
        if (!NetworkUtils.isNetworkConnected(this)) {
            doLocalLogout();
        } else {
            LoadingDialog.show(this);
            ApiClient.getAccountService()
                    .logout()
                    .enqueue(new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoadingDialog.dismiss(BannerActivity.this);
                            BannerActivity.this.doLocalLogout();
                        }

                        @Override
                        public void onError(ApiError e) {
                            LoadingDialog.dismiss(BannerActivity.this);
                            // A failed server request still logs the user out locally, exactly as
                            // success does.
                            BannerActivity.this.doLocalLogout();
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing this activity, so the activity stays in
        // its task.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

}
