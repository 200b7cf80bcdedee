/*
 * Builds a list dialog from three arguments: "marker" (a MyMarker), "formatQuery" (a format with
 * latitude, longitude and title in that order) and "resolveInfos" (the map activities found for
 * the query). The labels come from PackageManager, and tapping one passes that ResolveInfo to
 * launchMapApp, which formats the query and starts the app. All three arguments must be set before
 * the dialog is created.
 */
package com.wellelio.nutale.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.MyMarker;
import com.wellelio.nutale.util.GeoUtils;

import java.util.List;
import java.util.Locale;

/**
 * Lists the map apps that handle the geo query and opens the chosen one at the marker.
 */
public class MapChooserFragment extends DialogFragment {

    public static MapChooserFragment newInstance(Bundle args) {
        MapChooserFragment fragment = new MapChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MyMarker marker = (MyMarker) getArguments().getSerializable("marker");
        final String formatQuery = getArguments().getString("formatQuery");
        // Index i of this list matches index i of the shown names, which lets onClick use which
        // directly.
        final List<ResolveInfo> resolveInfos = getArguments().getParcelableArrayList("resolveInfos");
        PackageManager pm = getActivity().getPackageManager();
        CharSequence[] names = new CharSequence[resolveInfos.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = resolveInfos.get(i).loadLabel(pm);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.map_chooser_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchMapApp(formatQuery, resolveInfos.get(which), marker);
                    }
                })
                .create();
    }

    /**
     * As SOSLocationActivity does for a single app: the app's launch intent with the geo query's
     * action and data, converted to GCJ-02 for an autonavi app.
     */
    private void launchMapApp(String formatQuery, ResolveInfo resolveInfo, MyMarker marker) {
        String packageName = resolveInfo.activityInfo.packageName;
        // When the app has no launch intent, the tap does nothing.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            double lat = marker.latitude;
            double lng = marker.longitude;
            if (packageName.contains("autonavi")) {
                // The returned array is read as latitude at 0 and longitude at 1.
                double[] latLng = GeoUtils.wgs84ToGcj02(lat, lng);
                lat = latLng[0];
                lng = latLng[1];
            }
            intent.setAction(Intent.ACTION_VIEW);
            // Locale.US keeps a dot as the decimal separator in the coordinates, whatever the
            // device language.
            intent.setData(Uri.parse(String.format(Locale.US, formatQuery, lat, lng, marker.title)));
            startActivity(intent);
        }
    }
}
