package com.wellelio.nutale.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellelio.nutale.R;
import com.wellelio.nutale.util.PreferenceUtils;
import com.wellelio.nutale.util.ToastUtils;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;

import java.util.Calendar;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setToolbarTitle(R.string.nav_about);
        // initViews must run after setContentView, because every findViewById here looks up views
        // in that layout.
        initViews();
    }

    private void initViews() {
        TextView privacyView = (TextView) findViewById(R.id.tv_privacy_agreement);
        TextView useClauseView = (TextView) findViewById(R.id.tv_use_clause);
        TextView newVersionView = (TextView) findViewById(R.id.tv_new_version);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both text links open the same WebViewActivity and differ only in the "url" extra
                // it reads.
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://m.app.example/privacyPolicy");
                startActivity(intent);
            }
        });
        useClauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://m.app.example/useAgreement");
                startActivity(intent);
            }
        });
        newVersionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        // Starts empty so that, if the package lookup fails, the version view is set to an empty
        // string.
        String name = "";
        try {
            name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            final int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            boolean isTest = UserRepository.getInstance().isTestAccount(this);
            // Test accounts see the build number appended: versionName "2.1.0" with versionCode 35
            // shows as "2.1.0(35)", while other accounts see just "2.1.0".
            name = isTest ? name + "(" + versionCode + ")" : name;
        } catch (PackageManager.NameNotFoundException e) {
            timber.log.Timber.i(e, "get version name exception");
        }
        ((TextView) findViewById(R.id.tv_about_version_name)).setText(name);
        // The year is read from the device clock each time the screen is built and formatted into
        // the about_copyright string.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ((TextView) findViewById(R.id.tv_about_copyright)).setText(
                getString(R.string.about_copyright, year));
    }

    private void checkUpdate() {
        LoadingDialog.show(this);
        ApiClient.getAuthLoginService()
                .version()
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The loading dialog is dismissed first in both callbacks, so it never
                        // stays up after the response arrives.
                        LoadingDialog.dismiss(AboutActivity.this);
                        JSONObject json = ApiClient.parseJsonObject(response);
                        String versionName = json.optString("versionName");
                        String versionCode = json.optString("versionCode");
                        // Stays 0 if the package lookup fails, so any positive server code then
                        // counts as newer.
                        int localCode = 0;
                        try {
                            localCode = AboutActivity.this.getPackageManager()
                                    .getPackageInfo(AboutActivity.this.getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        int serverCode = Integer.parseInt(versionCode);
                        // The comparison is strict: a server code of 35 against a local 35 takes
                        // the toast branch, not the upgrade dialog.
                        if (serverCode > localCode) {
                            timber.log.Timber.i("versionName is %s Code is %s", versionName, versionCode);
                            // The whole response string, not just the two parsed fields, is
                            // persisted before the upgrade dialog is shown.
                            PreferenceUtils.setVersionInfo(AboutActivity.this, response);
                            showUpgradeDialog();
                        } else {
                            ToastUtils.showToast(AboutActivity.this, R.string.toast_new_version);
                        }
                    }

                    @Override
                    public void onError(ApiError e) {
                        LoadingDialog.dismiss(AboutActivity.this);
                        // On error the code and message go straight to ApiErrorUtils, and no
                        // version information is stored.
                        ApiErrorUtils.showRequestError(AboutActivity.this, e.errorCode, e.errorMsg);
                    }
                });
    }

}
