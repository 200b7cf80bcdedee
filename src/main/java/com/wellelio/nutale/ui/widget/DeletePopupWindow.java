/*
 * Builds and shows the popup in one step, so the anchor must already be laid out when the
 * constructor is called; the caller's onDelete listener runs on a tap of the button.
 */
package com.wellelio.nutale.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellelio.nutale.R;

/**
 * Popup with one delete button, shown as soon as it is made, from the middle of the anchor
 * view. A touch outside dismisses it.
 */
public class DeletePopupWindow extends PopupWindow {

    public DeletePopupWindow(Activity activity, View anchor, View.OnClickListener onDelete) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView deleteView = new TextView(activity);
        deleteView.setText(R.string.btn_delete);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setBackgroundColor(Color.RED);
        // 16dp horizontal and 8dp vertical padding, converted to pixels.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        deleteView.setPadding(padding, padding / 2, padding, padding / 2);
        deleteView.setOnClickListener(onDelete);
        setContentView(deleteView);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is set so that outside touches dismiss the popup on every platform version.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The drop-down sits under the anchor, so an upward shift of the anchor's height brings
        // its top-left corner to the anchor's top centre. Example: a 200 by 80 anchor puts it
        // 100px right of the anchor's left edge, level with its top.
        showAsDropDown(anchor, anchor.getWidth() / 2, -anchor.getHeight());
    }
}
