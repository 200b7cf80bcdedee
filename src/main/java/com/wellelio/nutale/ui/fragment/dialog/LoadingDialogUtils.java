/*
 * show adds a LoadingDialog under the "Progress_Dialog" tag with the message in its arguments, and
 * dismiss finds every fragment with that tag and dismisses it; hide and hideLoading are other
 * names for dismiss. Both guard against a null or finishing activity, and neither throws when the
 * activity's state is already saved.
 */
package com.wellelio.nutale.ui.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Static show and dismiss for the loading dialog. Every loader is added under the
 * "Progress_Dialog" tag, so dismiss removes all loaders shown so far.
 */
public class LoadingDialogUtils extends DialogFragment {

    /**
     * A loader showing message under the spinner; back cancels it only when cancelable.
     */
    public static void show(FragmentActivity activity, String message, boolean cancelable) {
        // A finishing activity cannot host a new dialog, so the call does nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        // commitAllowingStateLoss lets this run after onSaveInstanceState without an exception;
        // the dialog may then be missing after the activity is restored.
        activity.getSupportFragmentManager().beginTransaction()
                .add(dialog, "Progress_Dialog")
                .commitAllowingStateLoss();
    }

    public static void showLoading(FragmentActivity activity) {
        // Goes to LoadingDialog.show, not to show above, so no message or cancelable flag is set
        // here.
        LoadingDialog.show(activity);
    }

    /**
     * Pending show transactions run first, so a loader shown just before is dismissed too.
     */
    public static void dismiss(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // Without this a loader still in a pending transaction would not be in getFragments yet
        // and would stay on screen.
        manager.executePendingTransactions();
        for (Fragment fragment : manager.getFragments()) {
            // Matching by tag dismisses every loader, so two show calls are both closed by one
            // dismiss.
            if ("Progress_Dialog".equals(fragment.getTag())) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    public static void hide(FragmentActivity activity) {
        dismiss(activity);
    }

    public static void hideLoading(FragmentActivity activity) {
        dismiss(activity);
    }
}
