package com.wellelio.nutale.ui.fragment;

/**
 * Range callbacks: isRangeAllowed can reject a start and end pair before it is applied.
 */
public interface MapListener {
    boolean isRangeAllowed(int start, int end);

    void onRangeCleared();

    void onRangeUpdated(int start, int end, int step);
}
