/*
 * Shows short, centred toasts with a custom layout, keeping at most one on screen: each new toast
 * first cancels the one held in the static currentToast. The resource variant skips a null
 * context, while the text variant does not check.
 */
package com.wellelio.nutale.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelio.nutale.R;

public class ToastUtils {

    /**
     * Shared by every caller, so a toast from any screen replaces the previous one.
     */
    private static Toast currentToast = null;

    private static void displayToast(Context context, String message) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.toast_view, null);
        View textView = myView.findViewById(R.id.tv_toast_text);
        // The text is fixed at 300 dp wide, converted by DisplayUtil.dp2px, with its height
        // wrapping the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dp2px(context, 300.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        ((TextView) textView).setText(message);
        // The toast and the inflater both use the application context, so the toast itself doesn't
        // reference the caller's context.
        currentToast = new Toast(context.getApplicationContext());
        currentToast.setDuration(Toast.LENGTH_SHORT);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.setView(myView);
        currentToast.show();
    }

    private static void displayToastResource(Context context, int stringResource) {
        if (context != null) {
            displayToast(context, context.getString(stringResource));
        }
    }

    public static void showToast(Context context, int message) {
        displayToastResource(context, message);
    }

    public static void showToastText(Context context, String text) {
        displayToast(context, text);
    }

    public static void ignoreMessage(Context context, String message) {

    }

    public static void ignoreMessageResource(Context context, int message) {
        ignoreMessage(context, context.getString(message));
    }

}
