/*
 * Base fragment keeping a MapListener, given through setListener, for its subclasses.
 */
package com.wellelio.nutale.ui.fragment;

public class MapListenerFragment extends ViewModelFragment {
    MapListener listener;

    public void setListener(MapListener listener) {
        this.listener = listener;
    }
}
