/*
 * Dialog that asks for one line of text, such as a name, limited by a measured length. newInstance
 * builds the builder with an inflated input view and confirm and cancel buttons, and stores the
 * initial text and the limit in the arguments. bindCustomView fills the field and raises the
 * keyboard. onClick checks the input before calling the confirm callback, which reads the result
 * through getInputText.
 */
package com.wellelio.nutale.ui.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.wellelio.nutale.R;
import com.wellelio.nutale.util.StringUtils;
import com.wellelio.nutale.util.ToastUtils;

public class InputDialog extends DialogBuilder {
    private EditText inputView;
    /**
     * Default limit; onCreate overwrites it from the arguments, falling back to 16.
     */
    private int limit = 16;

    public static InputDialog newInstance(Context context, String name, DialogCallbacks
            .DialogCallback callback, int limit) {
        InputDialog fragment = new InputDialog();
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        // bindCustomView later casts the inflated layout's root to EditText, so it must be one.
        // Cancel has no callback and only dismisses.
        builder.setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setCustomView(LayoutInflater.from(context).inflate(R.layout.dialog_content_input_text, null))
                .setPositiveButton(R.string.btn_confirm, callback)
                .setNegativeButton(R.string.btn_cancel, null);
        fragment.setBuilder(builder);
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("limit", limit);
        fragment.setArguments(args);
        return fragment;
    }

    public static InputDialog newInstance(Context context, String name, DialogCallbacks.DialogCallback callback) {
        return newInstance(context, name, callback, 16);
    }

    private String inputText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = getArguments().getInt("limit",16);
    }

    @Override
    protected void bindCustomView(View view) {
        inputView = (EditText) view;
        inputText = getArguments().getString("name");

        if (!TextUtils.isEmpty(inputText)) {
            // Only a non-empty name is prefilled.
            inputView.append(inputText);
        }

        inputView.requestFocus();
        // Asks for the soft keyboard to be shown as the dialog opens, together with the focus
        // request above.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Overrides the base handler so invalid input keeps the dialog open. Empty trimmed text
        // returns silently. Text whose measured length exceeds the limit shows a toast and
        // returns, e.g. a length of 17 against the default 16.
        switch (v.getId()) {
            case R.id.btn_positive:
                // Stored before the callback runs, so getInputText called inside the callback
                // returns the trimmed value.
                inputText = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(inputText))
                    return;
                if (StringUtils.measureWeightedLength(inputText)>limit) {
                    ToastUtils.showToastText(getActivity(),getString(R.string.msg_name_limit,limit+""));
                    return;
                }
                if (builder.positiveListener != null) {
                    builder.positiveListener.onButtonClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            default:

                break;
        }
        // Reached after the callback for a valid confirm, and for cancel or any other button.
        dismissAllowingStateLoss();
    }

    /**
     * Holds the prefilled name until confirm, and the trimmed input after it.
     */
    public String getInputText() {
        return inputText;
    }


}
