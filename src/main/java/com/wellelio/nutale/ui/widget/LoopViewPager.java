/*
 * Loops paging over the caller's adapter: setAdapter wraps it in LoopPagerAdapter, which adds one
 * copy at each end, and an idle listener swaps a copy for its real page without animation.
 * getCurrentItem and setCurrentItem shift by one between the caller's and the wrapped positions.
 * Page change listeners still get wrapped positions from ViewPager.
 */
package com.wellelio.nutale.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager that loops: the adapter is wrapped with a copy of the last page before the first and
 * a copy of the first page after the last, and the pager jumps from a copy to its real page once
 * scrolling stops. getAdapter, getCurrentItem and setCurrentItem use the caller's adapter and
 * positions.
 */
public class LoopViewPager extends ViewPager {
    private LoopPagerAdapter loopAdapter;
    /**
     * Kept here so a value set before setAdapter reaches the adapter made later.
     */
    private boolean boundaryCaching;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (loopAdapter != null && state == SCROLL_STATE_IDLE) {
                    // super gives the wrapped position; the overridden getCurrentItem would give
                    // the real one and the copy test would fail.
                    int position = LoopViewPager.super.getCurrentItem();
                    int realCount = loopAdapter.inner.getCount();
                    // Example with 3 real pages (wrapped 0..4): idle on 0, the copy of the last
                    // page, jumps to 3; idle on 4, the copy of the first page, jumps to 1.
                    if (position == 0) {
                        LoopViewPager.super.setCurrentItem(realCount, false);
                    } else if (position == realCount + 1) {
                        LoopViewPager.super.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    /**
     * While set, the first and last real pages are kept when the pager drops them and are reused
     * when it needs them again, instead of being made anew by the adapter.
     */
    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
        if (loopAdapter != null) {
            loopAdapter.boundaryCaching = flag;
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = adapter == null ? null : new LoopPagerAdapter(adapter, boundaryCaching);
        super.setAdapter(loopAdapter);
        // Starts on wrapped position 1, the first real page, rather than on the copy before it.
        super.setCurrentItem(1, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        return loopAdapter == null ? null : loopAdapter.inner;
    }

    @Override
    public int getCurrentItem() {
        // Turns the wrapped position into the caller's: wrapped 1 gives 0.
        return loopAdapter == null ? super.getCurrentItem() : loopAdapter.toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Caller's page 0 is wrapped position 1, so one is added.
        super.setCurrentItem(loopAdapter == null ? item : item + 1, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Goes through the override above, so the shift happens once; this one-argument form
        // always scrolls smoothly.
        setCurrentItem(item, true);
    }

    private static class LoopPagerAdapter extends PagerAdapter {
        private final PagerAdapter inner;
        private boolean boundaryCaching;
        /**
         * Pages held back from destruction, keyed by wrapped position.
         */
        private final SparseArray<Object> kept = new SparseArray<>();

        LoopPagerAdapter(PagerAdapter inner, boolean boundaryCaching) {
            this.inner = inner;
            this.boundaryCaching = boundaryCaching;
        }

        /**
         * Wrapped position 0 is the last real page and realCount + 1 the first.
         */
        int toRealPosition(int position) {
            int realCount = inner.getCount();
            if (realCount == 0) {
                return 0;
            }
            // Example with 3 real pages: 0 gives ((-1 % 3) + 3) % 3 = 2, 1 gives 0, 3 gives 2 and
            // 4 gives 0. The added realCount keeps the negative remainder for 0 from leaking out.
            return ((position - 1) % realCount + realCount) % realCount;
        }

        private boolean isBoundary(int position) {
            // Wrapped 1 and realCount are the first and last real pages, the ones whose copies sit
            // at the other end.
            return position == 1 || position == inner.getCount();
        }

        @Override
        public int getCount() {
            int realCount = inner.getCount();
            // An empty adapter gets no copies, so the pager shows nothing.
            return realCount == 0 ? 0 : realCount + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = kept.get(position);
            // A kept page is used only for the same wrapped position it was dropped from, and is
            // taken out of the cache when reused.
            if (boundaryCaching && object != null) {
                kept.remove(position);
                return object;
            }
            return inner.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (boundaryCaching && isBoundary(position)) {
                // inner.destroyItem is skipped, so the page's view stays where
                // inner.instantiateItem put it and can be returned as it is.
                kept.put(position, object);
            } else {
                inner.destroyItem(container, toRealPosition(position), object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Objects come from the wrapped adapter, so only it can tell which view belongs to
            // one.
            return inner.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            inner.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            inner.finishUpdate(container);
        }
    }
}
