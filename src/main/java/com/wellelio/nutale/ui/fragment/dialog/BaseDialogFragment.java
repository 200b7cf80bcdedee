/*
 * Variant of DialogBuilder whose buttons call the builder's positive or negative callback without
 * dismissing first, so the dialog stays open unless the callback closes it; clicks on other views
 * do nothing.
 */
package com.wellelio.nutale.ui.fragment.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.wellelio.nutale.R;

public class BaseDialogFragment extends DialogBuilder {
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                if (builder.positiveListener != null) {
                    builder.positiveListener.onButtonClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case R.id.btn_negative:
                if (builder.negativeListener != null) {
                    builder.negativeListener.onButtonClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                break;
        }
    }
}
