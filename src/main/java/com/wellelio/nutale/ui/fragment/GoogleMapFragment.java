package com.wellelio.nutale.ui.fragment;

/**
 * The map for devices with Google services. It draws with the same map view as MapFragment.
 */
public class GoogleMapFragment extends MapFragment {
}
