/*
 * Wraps another adapter and, while it has no rows and an empty view or layout is set, reports a
 * single row of type TYPE_EMPTY. The wrapped adapter's onChanged events are forwarded, so the
 * switch between the empty row and real rows happens on its notifyDataSetChanged.
 */
package com.wellelio.nutale.ui.adapter.base.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellelio.nutale.ui.adapter.base.holder.ViewHolder;

/**
 * Wraps an adapter and shows the empty view as the only row while the wrapped adapter has no
 * items and an empty view is set.
 */
public class EmptyWrapperAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must differ from every view type the wrapped adapter returns, and it differs from
     * LoadMoreAdapter's type; a clash would build real rows as the empty view.
     */
    private static final int TYPE_EMPTY = Integer.MAX_VALUE - 2;

    private final RecyclerView.Adapter inner;
    private View emptyView;
    private int emptyLayoutId;

    public EmptyWrapperAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        // A data change in the wrapped adapter refreshes this one too.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setEmptyView(int layoutId) {
        this.emptyLayoutId = layoutId;
    }

    private boolean isEmpty() {
        // A layout id of 0 counts as unset. With nothing set, an empty list shows no rows.
        return (emptyView != null || emptyLayoutId != 0) && inner.getItemCount() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? TYPE_EMPTY : inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            // When both are set, the View wins over the layout id.
            if (emptyView != null) {
                return new ViewHolder(emptyView);
            }
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(emptyLayoutId, parent, false));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty row has nothing to bind.
        if (!isEmpty()) {
            inner.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Example: inner count 0 with an empty view set gives 1; inner count 5 gives 5.
        return isEmpty() ? 1 : inner.getItemCount();
    }
}
