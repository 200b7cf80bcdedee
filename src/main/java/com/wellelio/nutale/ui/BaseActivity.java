package com.wellelio.nutale.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.wellelio.nutale.ApkDownloadTask;
import com.wellelio.nutale.NutaleApplication;
import com.wellelio.nutale.R;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.service.NutaleService;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.viewmodel.LocatorViewModel;
import com.wellelio.nutale.ui.viewmodel.UserViewModel;
import com.wellelio.nutale.util.PreferenceUtils;

import org.json.JSONObject;

/**
 * Base of the app's screens: toolbar title, view models, the locator store, the local logout,
 * the upgrade offer and text sharing.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 leaves the layout to the subclass.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
    }

    /** A screen back from the background (NutaleApplication.onTrimMemory) tells NutaleService. */
    @Override
    protected void onResume() {
        super.onResume();
        if (NutaleApplication.appInBackground) {
            Intent intent = new Intent(this, NutaleService.class);
            intent.setAction("com.wellelio.nutale.action.app.foreground");
            startService(intent);
        }
    }

    protected int getLayoutId() {
        return 0;
    }

    /**
     * The first call makes the layout's toolbar (id toolbar) the action bar, with an up arrow
     * that acts as back.
     */
    public void setTitleText(CharSequence title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(title);
    }

    public void setTitleText(int resId) {
        setTitleText(getText(resId));
    }

    public void setTitleRes(int resId) {
        setTitleText(resId);
    }

    public void setToolbarTitle(int resId) {
        setTitleText(resId);
    }

    public void setToolbarTitleText(String title) {
        setTitleText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLoading() {
        LoadingDialog.show(this);
    }

    public UserViewModel getUserViewModel() {
        return ViewModelProviders.of(this).get(UserViewModel.class);
    }

    public LocatorViewModel getViewModel() {
        return ViewModelProviders.of(this).get(LocatorViewModel.class);
    }

    public LocatorViewModel getLocatorRepository() {
        return getViewModel();
    }

    public LocatorViewModel getLocatorManager() {
        return getViewModel();
    }

    public LocatorViewModel getDataManager() {
        return getViewModel();
    }

    /**
     * Clears the stored user and locators, stops the service's session and the cached API
     * services, then opens the launcher in a fresh task, which asks for a login.
     */
    public void doLocalLogout() {
        getUserViewModel().deleteUser();
        getViewModel().deleteAllLocators();
        Intent service = new Intent(this, NutaleService.class);
        service.setAction("com.wellelio.nutale.action.logout");
        startService(service);
        ApiClient.clearServices();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void finishLogout() {
        doLocalLogout();
    }

    public void quit() {
        doLocalLogout();
    }

    /**
     * Offers the version stored by PreferenceUtils.setVersionInfo; the download button hands its
     * downloadUrl to ApkDownloadTask.
     */
    public void showUpgradeDialog() {
        JSONObject json = ApiClient.parseJsonObject(PreferenceUtils.getVersionInfo(this));
        if (json == null) {
            return;
        }
        final String downloadUrl = json.optString("downloadUrl");
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(this);
        builder.setTitle(getString(R.string.text_upgrade_title, json.optString("versionName")));
        builder.setMessage(json.optString("description"));
        builder.setPositiveButton(R.string.btn_download, new DialogBuilder.DialogCallbacks.DialogCallback() {
            @Override
            public void onButtonClick(DialogFragment dialog, int which) {
                new ApkDownloadTask(BaseActivity.this).execute(downloadUrl);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.build().show(this);
    }

    public void share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.text_share_to)));
    }
}
