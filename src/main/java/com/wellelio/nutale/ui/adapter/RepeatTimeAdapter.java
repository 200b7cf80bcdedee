package com.wellelio.nutale.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.wellelio.nutale.ui.adapter.base.holder.ViewHolder;

/**
 * One checkable row per day name; row i is checked when bit i of the mask is set. The rows are
 * CheckedTextViews, which SilenceRepeatActivity reads back.
 */
public class RepeatTimeAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final String[] names;
    private final int repeatBits;

    public RepeatTimeAdapter(String[] names, int repeatBits) {
        this.names = names;
        this.repeatBits = repeatBits;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CheckedTextView view = (CheckedTextView) holder.itemView;
        view.setText(names[position]);
        view.setChecked(((repeatBits >> position) & 1) == 1);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
