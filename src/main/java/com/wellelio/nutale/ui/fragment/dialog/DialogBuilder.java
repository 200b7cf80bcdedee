/*
 * DialogFragment that renders a shared dialog layout from an AlertDialogBuilder: a title, either a
 * message or a custom view, up to two buttons, and cancel rules. The builder is chained, then
 * build() or a subclass factory hands it over through setBuilder before show(); onCreateView and
 * onCreateDialog read it. A button click dismisses first and then calls the matching callback, and
 * every dismissal is passed through onDismiss to the builder's dismiss listener. Subclasses fill
 * the custom view through bindCustomView and can restyle buttons through the two style hooks.
 */
package com.wellelio.nutale.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellelio.nutale.R;

public class DialogBuilder extends DialogFragment implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Held only in this field, not in the arguments, so a fragment re-created by the system has it
     * null and onCreateView leaves the layout unconfigured.
     */
    protected AlertDialogBuilder builder;
    protected TextView titleView;
    protected TextView messageView;
    protected Button positiveButton;
    protected Button negativeButton;

    public void show(FragmentActivity activity, String fragmentTag) {
        // When there is no activity or it is finishing, no dialog is added.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.add(this, fragmentTag);
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state, e.g. from a late network callback; such an add may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    public void show(FragmentActivity activity) {
        // Every dialog shown through this overload uses the same tag.
        show(activity, "baseDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // With no dialog, showing as a dialog is switched off before super runs, so the superclass
        // treats the view as an ordinary fragment view instead of placing it into a missing
        // dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fl_dialog_content);
        positiveButton = (Button) view.findViewById(R.id.btn_positive);
        negativeButton = (Button) view.findViewById(R.id.btn_negative);
        if (builder != null) {
            if (TextUtils.isEmpty(builder.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(builder.title);
            }

            // A custom view replaces the message; the message is used only when there is no custom
            // view.
            if (builder.customView != null) {
                frameLayout.removeAllViews();
                // A view may have only one parent, so it is detached from any earlier one before
                // being added, e.g. when the same builder is shown again.
                ViewParent parent = builder.customView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(builder.customView);
                }
                frameLayout.addView(builder.customView);
                // Called after the view is attached, so subclasses can look up its children.
                bindCustomView(builder.customView);
            } else if (!TextUtils.isEmpty(builder.message)) {
                messageView.setText(builder.message);
            }

            // A button with empty text stays hidden and gets no listener, so onClick only ever
            // sees visible buttons.
            if (TextUtils.isEmpty(builder.positiveText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(builder.positiveText);
                positiveButton.setOnClickListener(this);
                stylePositiveButton(positiveButton);
            }

            if (TextUtils.isEmpty(builder.negativeText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(builder.negativeText);
                negativeButton.setOnClickListener(this);
                styleNegativeButton(negativeButton);
            }

            // Comes from the builder and defaults to true; false blocks dismissal by the back key.
            setCancelable(builder.cancelable);
        }

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must run before the dialog's content is set, which DialogFragment
        // does later, in onActivityCreated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (builder != null) {
            dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        }
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        // Routes dismissal through onDismiss below, which calls super first and then the builder's
        // listener.
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (builder != null) {
            if (builder.dismissListener != null) {
                builder.dismissListener.onDismiss(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons get this listener only inside the builder != null branch, so builder is set
        // here. The dialog is dismissed before the button's listener runs; the dismiss listener
        // is told once, by onDismiss.
        dismissAllowingStateLoss();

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

    @Override
    public void onDestroyView() {
        // For retained instances, clearing the dismiss message keeps the dialog from sending a
        // dismiss when only the view is torn down, e.g. on rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Hook that receives builder.customView once it is in the content frame; the default does
     * nothing.
     */
    protected void bindCustomView(View view) {

    }

    /**
     * The style hooks run only for buttons that have text.
     */
    protected void stylePositiveButton(Button positiveButton) {
    }

    protected void styleNegativeButton(Button negativeButton) {
    }

    public void setBuilder(AlertDialogBuilder builder) {
        this.builder = builder;
    }

    public static class AlertDialogBuilder {
        protected String title;
        protected String message;
        protected String positiveText;
        protected String negativeText;
        protected View customView;
        /**
         * Both default to true, so a builder left alone gives a dialog that the back key and
         * outside touches can close.
         */
        protected boolean cancelable = true;
        protected boolean canceledOnTouchOutside = true;
        protected DialogCallbacks.DialogCallback positiveListener;
        protected DialogCallbacks.DialogCallback negativeListener;
        protected DialogCallbacks.OnDialogDismissListener dismissListener;
        private Context context;

        /**
         * The context is used only to resolve string resource ids in the int overloads.
         */
        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int resId, DialogCallbacks.DialogCallback listener) {
            return setPositiveButton(context.getString(resId), listener);
        }

        /**
         * A null listener still shows the button; clicking it then only dismisses.
         */
        public AlertDialogBuilder setPositiveButton(String text, DialogCallbacks.DialogCallback listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int resId, DialogCallbacks.DialogCallback listener) {
            return setNegativeButton(context.getString(resId), listener);
        }

        public AlertDialogBuilder setNegativeButton(String text, DialogCallbacks.DialogCallback listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setOnDismissListener(DialogCallbacks.OnDialogDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public AlertDialogBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Returns a plain DialogBuilder; subclasses create their own instance and call setBuilder.
         */
        public DialogBuilder build() {
            DialogBuilder fragment = new DialogBuilder();
            fragment.setBuilder(this);
            return fragment;
        }
    }

    public interface DialogCallbacks {
        interface DialogCallback {
            void onButtonClick(DialogFragment dialog, int which);
        }

        interface OnDialogDismissListener {
            void onDismiss(DialogFragment fragment);
        }
    }
}
