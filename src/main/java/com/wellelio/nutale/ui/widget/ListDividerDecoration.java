/*
 * getItemOffsets reserves the divider's height above the first row when showFirstDivider is set
 * and below each row except the last unless showLastDivider is set; onDraw paints the divider into
 * exactly those gaps for the rows on screen.
 */
package com.wellelio.nutale.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical-list divider taken from listDivider (of attrs, or of the theme when attrs is null),
 * between rows and optionally above the first and below the last row.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;

    public ListDividerDecoration(Context context, AttributeSet attrs, boolean showFirstDivider, boolean showLastDivider) {
        // With null attrs this reads listDivider from the theme alone.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // During removal animations this can be NO_POSITION (-1), which counts as neither first
        // nor last.
        int position = parent.getChildAdapterPosition(view);
        int height = divider.getIntrinsicHeight();
        int top = position == 0 && showFirstDivider ? height : 0;
        boolean last = position == state.getItemCount() - 1;
        // Example with 3 items and both flags false: row 0 gets only a bottom gap, row 1 the same,
        // row 2 no gap. With showLastDivider, row 2 also gets a bottom gap.
        outRect.set(0, top, 0, !last || showLastDivider ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = divider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == 0 && showFirstDivider) {
                // Drawn in the gap reserved above the first row, ending at its top edge.
                divider.setBounds(left, child.getTop() - height, right, child.getTop());
                divider.draw(c);
            }
            // Same test as in getItemOffsets, so a divider is only drawn where a gap was reserved.
            if (position != state.getItemCount() - 1 || showLastDivider) {
                divider.setBounds(left, child.getBottom(), right, child.getBottom() + height);
                divider.draw(c);
            }
        }
    }
}
