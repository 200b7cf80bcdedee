/*
 * Creates ApiError values and shows server or transport errors to the user. Transport failures get
 * local codes: 2001 for IOException, with the no-network text, and 2005 for anything else.
 * showRequestError maps known codes to fixed toasts or the retry-limit dialog. It falls back to
 * the server's message, or a generic text that includes the code.
 */
package com.wellelio.nutale.rxApi;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.wellelio.nutale.NutaleApplication;
import com.wellelio.nutale.R;
import com.wellelio.nutale.util.ToastUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;

import timber.log.Timber;

import java.io.IOException;

public class ApiErrorUtils {
    public static ApiError createApiError(int ret, String errorMsg) {
        return new ApiError(ret, errorMsg);
    }

    /**
     * Example: a timeout or refused connection is an IOException and gives 2001; a JSONException
     * gives 2005.
     */
    public static ApiError createApiErrorFromThrowable(Throwable t) {
        Context context = NutaleApplication.getInstance().getApplicationContext();
        if (t instanceof IOException) {
            return new ApiError(2001, context.getString(R.string.err_no_network));
        }
        return new ApiError(2005, context.getString(R.string.err_unknown));
    }

    /**
     * Returns without showing anything when the activity is null or finishing.
     */
    public static void showRequestError(FragmentActivity activity, int errorNumber, String errorMsg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (errorNumber) {
            case 201:
                ToastUtils.showToast(activity, R.string.err_user_not_exist);
                break;
            case 200:
                ToastUtils.showToast(activity, R.string.err_password_error);
                break;
            case 210:
                showRetryLimitDialog(activity);
                break;
            case 205:
                ToastUtils.showToast(activity, R.string.err_captcha_error);
                break;
            case 204:
                ToastUtils.showToast(activity, R.string.err_param_wrong);
                break;
            case 2001:
            case 2003:
                ToastUtils.showToast(activity, R.string.err_no_network);
                break;
            // An unknown code with an empty message, such as 999, shows "Trackly server access
            // failure, error=999".
            default:
                Timber.e("Trackly server access failure, error= %s(%d)", errorMsg, errorNumber);
                String msg = TextUtils.isEmpty(errorMsg) ?
                        "Trackly server access failure, error=" + errorNumber
                        : errorMsg;
                ToastUtils.showToastText(activity, msg);
                break;
        }
    }

    /**
     * The positive button has a null listener, so pressing it only dismisses the dialog.
     */
    public static void showRetryLimitDialog(FragmentActivity activity) {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(activity);
        builder.setMessage(R.string.msg_retry_limit);
        builder.setPositiveButton(R.string.btn_iknow, null);
        builder.build().show(activity);
    }
}
