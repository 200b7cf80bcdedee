/*
 * Keeps the clear icon in the end compound-drawable slot while the field has focus and text: focus
 * and text changes call updateClearIcon, and an up touch over the end padding empties the field
 * and reports the old text.
 */
package com.wellelio.nutale.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its end, shown while it has focus and text. Tapping the icon
 * empties the field and hands the removed text to the OnClickClearListener.
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;
    private OnClickClearListener onClickClearListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the usual EditText look for views inflated from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        // setCompoundDrawables uses the bounds already set, so the icon is sized here as a square
        // the height of the text.
        clearDrawable.setBounds(0, 0, size, size);
        updateClearIcon();
    }

    public void setOnClickClearListener(OnClickClearListener listener) {
        this.onClickClearListener = listener;
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        // The other three slots are kept as they are, so only the end drawable changes.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // clearDrawable is still null while the superclass constructor runs.
        if (clearDrawable != null) {
            updateClearIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the icon and its padding, so only taps in that strip
        // count. Example: width 400 and total right padding 60 accepts x from 340.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            String cacheText = getText().toString();
            // The empty text hides the icon again through onTextChanged.
            setText("");
            if (onClickClearListener != null) {
                onClickClearListener.onClear(cacheText);
            }
            // Consuming the event stops the tap from also moving the cursor.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The same constructor-order guard as in onFocusChanged applies here.
        if (clearDrawable != null) {
            updateClearIcon();
        }
    }

    public interface OnClickClearListener {
        void onClear(String cacheText);
    }
}
