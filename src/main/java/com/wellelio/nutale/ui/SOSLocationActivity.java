/*
 * Shows where a device raised an SOS, using the locator passed in the intent. Its name,
 * reverse-geocoded address and position time fill the text views, and its position becomes a
 * single map marker. The map fragment is attached while a loading dialog is shown. The fragment's
 * load callback, onRefresh, dismisses the dialog, draws the marker and moves the camera to it.
 * Tapping the switch icon hands the marker to an external map app: directly when exactly one app
 * can handle the geo intent, or through a chooser dialog when several can.
 */
package com.wellelio.nutale.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.MyLatLng;
import com.wellelio.nutale.db.entity.MyMarker;
import com.wellelio.nutale.db.entity.Position;
import com.wellelio.nutale.location.AddressCallback;
import com.wellelio.nutale.location.AddressResolver;
import com.wellelio.nutale.location.LocationInfo;
import com.wellelio.nutale.ui.fragment.LocationProviderFactory;
import com.wellelio.nutale.ui.fragment.MapBaseFragment;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.fragment.dialog.MapChooserFragment;
import com.wellelio.nutale.util.DateUtils;
import com.wellelio.nutale.util.GeoUtils;
import com.wellelio.nutale.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SOSLocationActivity extends BaseActivity implements
        View.OnClickListener, MapBaseFragment.OnMapLoadedListener
{
    private MapBaseFragment mapFragment;
    private Locator locator;
    private AddressResolver geocoder;
    private MyMarker marker;
    private TextView addressView;
    private TextView timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_location);
        setToolbarTitle(R.string.sos_location_title);

        locator = (Locator) getIntent().getSerializableExtra("locator");

        // Without a locator that has a device there is nothing to show, so the activity closes
        // before any view is set up.
        if(locator == null || locator.device == null){
            finish();
            return;
        }

        geocoder = new AddressResolver(this);
        initViews();
        LoadingDialog.show(this);
    }

    private void initViews() {

        // The marker is only built here; it is drawn later in showMarkerOnMap, once the map
        // reports that it has loaded.
        createMarker(locator);

        TextView nameView = findViewById(R.id.tv_name);
        nameView.setText(locator.getName());

        addressView = findViewById(R.id.tv_address);
        timeView = findViewById(R.id.tv_location_time);

        // With no position, address and time stay empty. The same check in createMarker leaves
        // marker null, which turns both the map switch and the marker drawing into no-ops.
        if(locator.device != null && locator.device.position != null){
            Position position = locator.device.position;
            resolveAddress(position);
            String createTimeStr = DateUtils.formatFullDateTime(locator.device.position.createTime);
            timeView.setText(createTimeStr);
        }

        findViewById(R.id.iv_map_switch).setOnClickListener(this);

        // 获取地图组件
        mapFragment = LocationProviderFactory.createProvider(this);

        // The factory may return null; then no map is attached and the marker is never drawn.
        if (mapFragment != null) {
            // 设置地图加载事件监听器
            mapFragment.setRefreshListener(this);

            // 将地图组件添加到页面中
            getSupportFragmentManager().beginTransaction().add(R.id.content,
                    mapFragment, MapBaseFragment.TAG).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_map_switch: {
                if (marker != null) {
                    openMapChooser(marker);
                }
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        LoadingDialog.dismiss(this);

        if (mapFragment != null && locator != null) {
            showMarkerOnMap(true);
        }
    }

    /**
     * Draws the marker through buildMarkerId and stores the id the map gives back. When
     * updateRoute is true, it also fits the camera to a list holding only that point.
     */
    private void showMarkerOnMap(boolean updateRoute) {
        if (marker != null) {
            ArrayList<MyLatLng> markers = new ArrayList<>();
            MyLatLng latLng = marker.getLatLng();
            markers.add(latLng);
            marker.id = buildMarkerId(marker, locator);

            // 绘制地图标注
            if (mapFragment != null && updateRoute) {
                mapFragment.moveToInclude(markers, true);
            }
        }
    }

    /**
     * Adding the marker to the map is a side effect of this call. The result is addMarker's id, or
     * an empty string when the map, marker or locator is missing.
     */
    private String buildMarkerId(MyMarker marker, Locator locator){
        String id = "";
        if (mapFragment != null && marker != null && locator != null) {
            id = mapFragment.addMarker(null, marker.getLatLng(), marker.type, locator.getAvatar());
        }
        return id;
    }

    private void createMarker(Locator locator){
        if(locator != null && locator.device != null && locator.device.position != null){
            String title = getString(R.string.sos_location_title);
            marker = new MyMarker(1, title, locator.device.position);
        }
    }

    /**
     * Starts the chosen map app through its own launch intent and copies the action of the raw geo
     * intent. The data is the raw geo URI, except for packages whose name contains "autonavi",
     * which get a URI rebuilt from formatQuery with converted coordinates. Nothing happens when
     * the package has no launch intent.
     */
    private void launchMapApp(Intent rawIntent, String formatQuery, ResolveInfo resolveInfo, MyMarker lastQueryMarker) {
        if (resolveInfo != null && lastQueryMarker != null) {
            String packageName = resolveInfo.activityInfo.packageName;

            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.setAction(rawIntent.getAction());

                if (packageName.contains("autonavi")) { // 如果是高德地图App，需要进行坐标系转换
                    double[] latLng = GeoUtils.wgs84ToGcj02(lastQueryMarker.latitude, lastQueryMarker.longitude);
                    // The converted pair is read as latitude first and longitude second, matching
                    // the order of the two %f placeholders in formatQuery.
                    intent.setData(Uri.parse(String.format(Locale.US, formatQuery, latLng[0],
                            latLng[1], lastQueryMarker.title)));
                } else {
                    intent.setData(rawIntent.getData());
                }

                startActivity(intent);
            }
        }
    }

    private void openMapChooser(MyMarker marker) {
        Bundle args = new Bundle();
        args.putSerializable("marker", marker);
        // Latitude 22.5, longitude 113.9 and title "SOS" give
        // "geo:0,0?q=22.500000,113.900000(SOS)".
        String formatQuery = "geo:0,0?q=%f,%f(%s)";
        args.putString("formatQuery", formatQuery);
        // Locale.US keeps the decimal separator a dot, so a comma-using locale cannot split the
        // coordinate pair inside the URI.
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(Locale.US, formatQuery, marker.latitude,
                        marker.longitude, marker.title)));

        // MATCH_DEFAULT_ONLY limits the list to activities that accept the default category, which
        // is what an implicit ACTION_VIEW start reaches.
        List<ResolveInfo> resolveInfos = getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The bundle carries the marker, the query pattern and the candidate apps to the chooser
        // dialog in the multi-app branch.
        args.putParcelableArrayList("resolveInfos", (ArrayList<? extends Parcelable>) resolveInfos);

        if (resolveInfos == null || resolveInfos.isEmpty()) {
            ToastUtils.showToast(this, R.string.text_map_no_detected);
        } else {
            if (resolveInfos.size() == 1) {
                launchMapApp(intent, formatQuery, resolveInfos.get(0), marker);
            } else {
                MapChooserFragment dialog = MapChooserFragment.newInstance(args);
                dialog.show(getFragmentManager(), "map_choose");
            }
        }
    }

    /**
     * The lookup is asynchronous. The callback skips the update while the activity is finishing or
     * when the error code is non-zero, so the address view stays blank.
     */
    private void resolveAddress(Position position) {
        if (position != null) {
            // 反向Geo搜索
            geocoder.reverseGeocode(position.latitude, position.longitude, new AddressCallback() {
                @Override
                public void onAddressResolved(LocationInfo locationInfo, int errorCode) {
                    if (!isFinishing()) {
                        if ((errorCode == 0) && addressView != null) {
                            addressView.setText(locationInfo.getAddress(SOSLocationActivity.this));
                        }
                    }
                }
            });
        }
    }
}
