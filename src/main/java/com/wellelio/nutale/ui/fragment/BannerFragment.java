/*
 * Shows a paging carousel of banners fetched from the server, plus a button that opens the QR
 * capture screen and one that logs out through the hosting BannerActivity. The pager starts with
 * an empty adapter, and loadBanners swaps in a filled one when the reply arrives. Auto-scroll is a
 * self-reposting task on the pager that fires every 5 seconds. It is started by a successful load,
 * by onStart and by lifting a finger, and stopped by touch and by onStop. autoScrolling records
 * whether a task chain is pending, and both start and stop act only while autoScrollEnabled is
 * true.
 */
package com.wellelio.nutale.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellelio.nutale.ImageLoader;
import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Banner;
import com.wellelio.nutale.qrcode.CaptureActivity;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.ui.BannerActivity;
import com.wellelio.nutale.ui.WebViewActivity;
import com.wellelio.nutale.ui.widget.CirclePageIndicator;
import com.wellelio.nutale.ui.widget.LoopViewPager;

import java.util.List;

import org.json.JSONObject;

public class BannerFragment extends ViewModelFragment {

    /**
     * Replaced wholesale on each successful load; onStart reads its count to decide whether there
     * is anything to scroll.
     */
    private BannerAdapter adapter;
    private LoopViewPager viewPager;
    /**
     * Gate read by both startAutoScroll and stopAutoScroll; while false, neither posts nor removes
     * the task and autoScrolling keeps its value.
     */
    private boolean autoScrollEnabled = false;
    /**
     * True from the moment a task is posted until stopAutoScroll; loadBanners and onStart check it
     * so they do not post a second, parallel chain.
     */
    private boolean autoScrolling = false;
    /**
     * Each run advances one page and reposts itself, so a single post keeps the carousel moving
     * until removeCallbacks; e.g. from item 2 it goes to 3, and once the next index reaches the
     * pager's child count it wraps to 0.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null) {
                int nextItem = viewPager.getCurrentItem() + 1;
                if (nextItem >= viewPager.getChildCount())
                    nextItem = 0;
                viewPager.setCurrentItem(nextItem, true);
                startAutoScroll();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner, container, false);
        viewPager = view.findViewById(R.id.vp_banner);
        CirclePageIndicator indicator = view.findViewById(R.id.indicator);
        // A null list gives a count of 0, so the pager shows nothing until loadBanners installs a
        // filled adapter.
        adapter = new BannerAdapter(getActivity(), null);
        viewPager.setAdapter(adapter);
        viewPager.setBoundaryCaching(true);
        // Pauses auto-scroll while a finger is down or moving and resumes it on lift; returning
        // false leaves the event to the pager so swiping still works.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                        startAutoScroll();
                        break;
                }
                return false;
            }
        });

        indicator.setViewPager(viewPager);

        view.findViewById(R.id.btn_bind_nutale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CaptureActivity.class));
            }
        });

        view.findViewById(R.id.tv_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes this fragment is hosted by BannerActivity; getActivity is null
                // once the fragment is detached, and then the tap does nothing.
                BannerActivity bannerActivity = (BannerActivity) getActivity();
                if (bannerActivity != null)
                    bannerActivity.logout();
            }
        });

        // Issued on every view creation, so a recreated view fetches the banners again.
        loadBanners();

        return view;
    }

    private void loadBanners() {
        // On success the adapter is replaced, unless the fragment has left its activity by then;
        // on error nothing changes and the pager stays empty.
        ApiClient.getAuthLoginService().getBanners("202").enqueue(new ApiCallback() {
            @Override
            public void onSuccess(String content) {
                JSONObject jsonObject = ApiClient.parseJsonObject(content);
                // The reply can arrive after the fragment has left its activity; building an
                // adapter needs that activity as context.
                if (jsonObject != null && getActivity() != null) {
                    String data = jsonObject.optString("data");
                    // A missing or empty "data" field leaves the current adapter, empty or not, in
                    // place.
                    if (!TextUtils.isEmpty(data)) {
                        List<Banner> banners = JsonParser.parseBanners(data);
                        // A new adapter is built because BannerAdapter takes its list only in the
                        // constructor and has no way to change it.
                        adapter = new BannerAdapter(getActivity(), banners);
                        viewPager.setAdapter(adapter);
                        if (!autoScrolling)
                            startAutoScroll();
                    }
                }
            }

            @Override
            public void onError(ApiError apiError) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes only when banners are already loaded; with a count of 0 there is nothing to
        // scroll.
        if (viewPager != null && adapter != null && adapter.getCount() > 0) {
            if (!autoScrolling)
                startAutoScroll();
        }
    }

    @Override
    public void onStop() {
        // Removing the pending task before the fragment stops keeps it from paging a pager that is
        // no longer shown.
        stopAutoScroll();
        super.onStop();
    }

    private void startAutoScroll() {
        if (autoScrollEnabled) {
            autoScrolling = true;
            viewPager.postDelayed(autoScrollTask, 5000);
        }
    }

    private void stopAutoScroll() {
        if (autoScrollEnabled) {
            autoScrolling = false;
            if (viewPager != null)
                viewPager.removeCallbacks(autoScrollTask);
        }
    }

    /**
     * One page per banner, built from a list fixed at construction; the context of the inflater
     * also launches the web view on tap.
     */
    private static class BannerAdapter extends PagerAdapter {
        private List<Banner> banners;
        private LayoutInflater inflater;

        public BannerAdapter(Context ctx, List<Banner> banners) {
            this.inflater = LayoutInflater.from(ctx);
            this.banners = banners;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The view is added to the container only when the list has entries; with an empty
            // list getCount is 0, so the pager never asks for a position.
            View view = inflater.inflate(R.layout.img_banner, container, false);
            ImageView imageView = view.findViewById(R.id.iv_banner);
            TextView textView = view.findViewById(R.id.tv_text);
            if (banners != null && !banners.isEmpty()) {
                // position stays within 0..size-1 because getCount returns the list size.
                final Banner banner = banners.get(position);
                ImageLoader.loadImage(imageView, banner.picUrl, R.drawable.ic_banner_empty);
                textView.setText(banner.title);
                container.addView(view);
                // A tap opens WebViewActivity with the banner link in the "url" extra; banners
                // whose link is empty do nothing.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (banner != null) {
                            if (!TextUtils.isEmpty(banner.link)) {
                                Intent intent = new Intent(inflater.getContext(), WebViewActivity.class);
                                intent.putExtra("url", banner.link);
                                inflater.getContext().startActivity(intent);
                            }
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return banners == null ? 0 : banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the page's view itself, so identity comparison is enough.
            return view == object;
        }
    }
}
