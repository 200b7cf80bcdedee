/*
 * Draws a row of dots for a ViewPager: setViewPager registers for page and adapter changes,
 * onMeasure sizes the view from the page count, and onDraw fills the dot of getCurrentItem. A page
 * change only redraws, while an adapter change also remeasures because the width depends on the
 * count.
 */
package com.wellelio.nutale.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the ViewPager's adapter, centred; the current page's dot is filled white
 * and the others are half transparent.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 4dp in pixels; at density 2 that is 8px.
     */
    private final float radius;
    private ViewPager viewPager;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot centres are 3 radii apart, which leaves a gap of one radius between dots.
        radius = 4 * context.getResources().getDisplayMetrics().density;
        pagePaint.setColor(0x80FFFFFF);
        currentPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAdapterChangeListener(this);
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 (radius 8px) with 5 pages: width 5 * 24 = 120px plus padding, and
        // height 16 + 1 = 17px plus padding.
        int width = (int) (getPageCount() * 3 * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float spacing = 3 * radius;
        // Centres the row: a width of 120 with 5 dots 24 apart gives firstX = (120 - 96) / 2 = 12,
        // so centres fall at 12, 36, 60, 84 and 108.
        float firstX = (getWidth() - (count - 1) * spacing) / 2f;
        float y = getHeight() / 2f;
        // With no pages no dot is current. getCurrentItem is the page shown; for a LoopViewPager
        // it is already the caller's position.
        int current = count == 0 ? -1 : viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * spacing, y, radius, i == current ? currentPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the filled dot moves, so no new measure is needed.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
        // The page count may have changed, so the width must be measured again.
        requestLayout();
        invalidate();
    }
}
