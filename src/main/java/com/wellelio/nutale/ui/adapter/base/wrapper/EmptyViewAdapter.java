/*
 * Adds nothing to EmptyWrapperAdapter; the empty view is set through the inherited setEmptyView
 * overloads.
 */
package com.wellelio.nutale.ui.adapter.base.wrapper;

import android.support.v7.widget.RecyclerView;

/**
 * EmptyWrapperAdapter given its empty view as a View.
 */
public class EmptyViewAdapter<T> extends EmptyWrapperAdapter<T> {

    public EmptyViewAdapter(RecyclerView.Adapter inner) {
        super(inner);
    }
}
