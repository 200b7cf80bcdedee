/*
 * Shows a loading indicator as a DialogFragment added by tag. show adds a fresh instance under the
 * tag Progress_Dialog, skips a missing or finishing activity, and allows state loss.
 * onCreateDialog builds the dialog from the loading layout with its own style.
 */
package com.wellelio.nutale.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelio.nutale.R;

/**
 * LoadingDialog
 */
public class LoadingDialog extends LoadingDialogUtils {
    public static void show(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Each call adds a new instance; nothing here checks whether one is already showing.
        LoadingDialog progressDialog = new  LoadingDialog();
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(progressDialog, "Progress_Dialog");
        ft.commitAllowingStateLoss();
         
    } 

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_loading, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_loading_view);  
        // With no arguments, as show leaves it, the layout's default message text is kept.
        if (getArguments() != null) {
            ((TextView) v.findViewById(R.id.tv_loading_message)).setText(getArguments().getString("message"));
        }
        Dialog loadingDialog = new Dialog(getActivity(), R.style.MyDialogLoading);    
        // The back key closes it, but touches outside do not.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);   
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }
    
}
