/*
 * Wraps another adapter and appends one row of type TYPE_LOAD_MORE holding the view from
 * setLoadMoreView. Positions below the wrapped adapter's count go to it unchanged; binding the
 * extra row calls onLoadMore instead of binding anything. The wrapped adapter's onChanged events
 * are forwarded, so loading more items and calling its notifyDataSetChanged moves the row down.
 */
package com.wellelio.nutale.ui.adapter.base.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.wellelio.nutale.ui.adapter.base.holder.ViewHolder;

/**
 * Wraps an adapter and adds the load-more view as the last row once it is set. Each time that row
 * is bound, the listener is asked to load more.
 */
public class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Differs from EmptyWrapperAdapter's TYPE_EMPTY and must differ from every view type of the
     * wrapped adapter.
     */
    private static final int TYPE_LOAD_MORE = Integer.MAX_VALUE - 1;

    private final RecyclerView.Adapter inner;
    private View loadMoreView;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        // A data change in the wrapped adapter refreshes this one too.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    private boolean isLoadMorePosition(int position) {
        // The extra row is one past the last inner row. Example: 10 inner items means position 10
        // is the load-more row and getItemCount returns 11.
        return loadMoreView != null && position == inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadMorePosition(position) ? TYPE_LOAD_MORE : inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            // The same View instance backs this holder every time.
            return new ViewHolder(loadMoreView);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isLoadMorePosition(position)) {
            // Called on every bind of the row, including rebinds after a data change, so the
            // listener is asked again whenever the row is bound anew.
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        } else {
            inner.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Without a load-more view this adapter has exactly the wrapped adapter's rows.
        return inner.getItemCount() + (loadMoreView != null ? 1 : 0);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
