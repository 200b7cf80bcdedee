/*
 * Guides binding a locator that arrives in the "locator" intent extra, and hosts BindGuideFragment
 * for the steps. The activity finishes at once when the extra or its device is missing. bindOwner
 * and bindMobile send the same modify request, one with an owner body and one with a mobile body.
 * On success they save the locator locally and finish. On error they show the server error, then a
 * retry dialog that calls the same method again with the same locator.
 */
package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.NullChecker;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.model.ModifyLocatorRequestBody;
import com.wellelio.nutale.ui.fragment.BindGuideFragment;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialogUtils;
import com.wellelio.nutale.util.FragmentUtils;

public class BindGuideActivity extends BaseActivity {
    /**
     * Public, and set once in onCreate from the intent extra; whenever onCreate returns without
     * finishing, it holds a locator whose device is non-null.
     */
    public Locator locator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionbar);
        setToolbarTitle(R.string.bind_guide_owner_title);

        Intent intent = getIntent();
        NullChecker.requireNonNull(intent);
        this.locator = (Locator) intent.getSerializableExtra("locator");
        // A missing extra or a locator without a device finishes the activity before any fragment
        // is added.
        if (this.locator == null || this.locator.device == null) {
            finish();
        } else {
            BindGuideFragment fragment =
                    (BindGuideFragment) getSupportFragmentManager().
                            findFragmentById(R.id.contentFrame);
            // Adding only when the container is empty keeps a restored fragment from being
            // duplicated when the activity is recreated.
            if (fragment == null) {
                fragment = new BindGuideFragment();
                FragmentUtils.
                        addFragment(getSupportFragmentManager(), fragment,
                                R.id.contentFrame);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 for the base hook, while the layout itself is set explicitly with
        // setContentView in onCreate.
        return 0;
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * 上传或网络失败后弹出提示框
     *
     * @param isOwner 是否为主人模式
     * @param locator 定位器
     */
    private void showRetryDialog(final boolean isOwner, final Locator locator) {
        DialogBuilder.AlertDialogBuilder b =
                new DialogBuilder.AlertDialogBuilder(this);
        b.setTitle(R.string.text_tips);
        b.setMessage(R.string.text_upload_fail);
        b.setPositiveButton(R.string.btn_confirm, new DialogBuilder.DialogCallbacks.DialogCallback() {
            @Override
            public void onButtonClick(DialogFragment dialogFragment, int which) {
                // The retry stays in the same bind mode, so each failed attempt shows a new error
                // and a new retry dialog until a request succeeds.
                if (isOwner) {
                    bindOwner(locator);
                } else {
                    bindMobile(locator);
                }
            }
        });
        b.build().show(this);
    }

    /**
     * 主人模式下绑定定位器
     *
     * @param locator 定位器
     */
    public void bindOwner(final Locator locator) {
        if (locator != null) {
            // The loading dialog opens before the request and is dismissed first in both
            // callbacks.
            LoadingDialogUtils.show(this, getString(R.string.text_uploading), false);
            ApiClient.getLocatorService()
                    .modifyLocator(locator.uuid, ModifyLocatorRequestBody.createOwnerRequestBody(locator))
                    .enqueue(new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoadingDialogUtils.dismiss(BindGuideActivity.this);
                            // The locator is saved locally only after the server accepts the
                            // change, then the activity finishes.
                            getLocatorManager().saveLocator(locator);
                            finish();
                        }

                        @Override
                        public void onError(ApiError e) {
                            LoadingDialogUtils.dismiss(BindGuideActivity.this);
                            ApiErrorUtils.showRequestError(BindGuideActivity.this, e.errorCode, e.errorMsg);
                            // The error is shown first, then the retry dialog with isOwner true,
                            // so the retry repeats bindOwner.
                            showRetryDialog(true, locator);
                        }
                    });
        }
    }

    /**
     * 移动模式下绑定定位器
     *
     * @param locator 定位器
     */
    public void bindMobile(final Locator locator) {
        // Same flow as bindOwner except for the mobile request body and the false retry flag.
        if (locator != null) {
            LoadingDialogUtils.show(this, getString(R.string.text_uploading), false);
            ApiClient.getLocatorService()
                    .modifyLocator(locator.uuid, ModifyLocatorRequestBody.createMobileRequestBody(locator))
                    .enqueue(new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoadingDialogUtils.dismiss(BindGuideActivity.this);
                            getLocatorManager().saveLocator(locator);
                            finish();
                        }

                        @Override
                        public void onError(ApiError e) {
                            LoadingDialogUtils.dismiss(BindGuideActivity.this);
                            ApiErrorUtils.showRequestError(BindGuideActivity.this, e.errorCode, e.errorMsg);
                            showRetryDialog(false, locator);
                        }
                    });
        }
    }

}
