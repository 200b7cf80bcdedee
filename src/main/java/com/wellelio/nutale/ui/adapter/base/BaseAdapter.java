/*
 * Lets a subclass fill rows of one shared layout: onCreateViewHolder inflates layoutId into a
 * ViewHolder and wires row clicks once, and onBindViewHolder passes the holder, the item at that
 * position and the position to convert. The item list is kept by reference, so the caller changes
 * it and then calls notifyDataChanged.
 */
package com.wellelio.nutale.ui.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellelio.nutale.ui.adapter.base.holder.ViewHolder;

import java.util.List;

/**
 * One row layout for every item; subclasses fill a row in convert. The list is the caller's own,
 * so changes to it show after notifyDataChanged.
 */
public abstract class BaseAdapter<T> extends ItemClickAdapter<ViewHolder> {
    protected Context context;
    protected int layoutId;
    protected List<T> items;

    public BaseAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout's own size params are kept.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        // Click listeners are wired once per holder here, not on every bind.
        bindItemClick(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with a null list.
        return items == null ? 0 : items.size();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
