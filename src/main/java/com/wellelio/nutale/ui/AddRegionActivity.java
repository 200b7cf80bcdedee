/*
 * Lets the user pick a circular region on a map (center, radius and looked-up address) and shows
 * it. Callers set mode, title and region through the public setters before onCreate, because
 * initViews reads the radius limits and the region once. The map fragment then drives everything
 * through callbacks: onRefresh or onLocationChanged place the first circle, map-center changes
 * move it, the seek bar resizes it, and search text yields suggestions and place searches. Address
 * lookups go through regeocodeTask on a shared Handler, debounced so only the last position in a
 * burst of moves is queried.
 */
package com.wellelio.nutale.ui;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.MyLatLng;
import com.wellelio.nutale.db.entity.Region;
import com.wellelio.nutale.ui.fragment.LocationProviderFactory;
import com.wellelio.nutale.ui.fragment.MapBaseFragment;
import com.wellelio.nutale.util.NetworkUtils;
import com.wellelio.nutale.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddRegionActivity extends BaseActivity
        implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, SeekBar.OnSeekBarChangeListener,
        MapBaseFragment.OnMapTouchListener, MapBaseFragment.OnCameraIdleListener, MapBaseFragment.OnCameraMoveListener,
        MapBaseFragment.OnMapLoadedListener, MapBaseFragment.OnMarkerDragListener {

    /**
     * Instance constants compared against mode; MODE_VIEW hides the search controls and never
     * attaches the map-center listener.
     */
    public final int MODE_EDIT = 1;
    public final int MODE_VIEW = 2;

    private String title;
    private int mode;
    /**
     * Set only by setMode; if no known mode was given all three stay 0 and the seek bar gets a
     * range of zero.
     */
    private int defaultRadius;
    private int maxRadius;
    private int minRadius;
    private Region region;
    private SearchView searchView;
    private SeekBar radiusSeekBar;
    private TextView radiusText;
    private MapBaseFragment mapFragment;
    /**
     * Marker id returned by addMarker, kept so the previous marker can be removed before a new one
     * is drawn.
     */
    private String searchId;
    // Skips the region update for the camera move caused by a search
    private boolean ignoreNextRegeocode;

    private ProgressBar addressLoading;
    private SimpleCursorAdapter suggestionAdapter;
    /**
     * Holds the same strings as the suggestion cursor, in the same order, so a clicked row
     * position indexes straight into this list.
     */
    private ArrayList<String> suggestions;

    /**
     * Center of the last reverse-geocode request; null until the first lookup, so the first run
     * always queries.
     */
    private MyLatLng lastLatLng = null;
    private Handler handler;

    /**
     * The empty Region exists from construction so setRegion and getRegion work before onCreate.
     */
    public AddRegionActivity() {
        region = new Region();
        suggestions = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_region);
        // title is null here unless loadTitle ran before onCreate.
        setToolbarTitleText(title);
        initViews();
        // Created after initViews, so scheduleRegeocode and onDestroy check it for null.
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            // A null token removes every pending runnable, including the debounced lookup and the
            // 1500 ms delayed starts.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void loadTitle(int titleResId) {
        try {
            this.title = getString(titleResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call before onCreate so initViews shows this radius and address; a valid region also
     * suppresses the first-location placement.
     */
    public void setRegion(String address, double lat, double lng, int radius) {
        region.address = address;
        region.latitude = lat;
        region.longitude = lng;
        region.radius = radius;
    }

    /**
     * Call before onCreate: both modes give a 200–1000 m range, so the seek bar runs 0–800 and a
     * 350 m region starts at progress 150.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case MODE_EDIT:
            case MODE_VIEW:
                defaultRadius = 200;
                maxRadius = 1000;
                minRadius = 200;
                break;
            default:
                break;
        }
    }

    private AddressLoadListener listener;

    public void setListener(AddressLoadListener listener) {
        this.listener = listener;
    }

    public Region getRegion() {
        return region;
    }

    private void applyRegion(Region region) {
        if (mapFragment != null) {
            if (!TextUtils.isEmpty(searchId)) {
                mapFragment.removeMarker(searchId);
            }
            mapFragment.removeCircle();
            // The radius is always taken from this activity's region, not from the argument.
            mapFragment.drawCircle(region.getLatLng(), this.region.radius);
            switch (mode) {


                default:
                    // Every mode reaches the default branch, so a marker with empty title is added
                    // at the center and its id replaces searchId.
                    searchId = mapFragment.addMarker("", region.getLatLng(), 0, "");
                    break;
            }
        }
    }

    private int getRadius() {
        // Invalid or missing regions fall back to defaultRadius for the seek bar and label, and to
        // an empty address.
        return region != null && region.isValid() ? region.radius : defaultRadius;
    }

    private String getAddress() {
        return region != null && region.isValid() ? region.address : "";
    }

    private void initViews() {
        radiusSeekBar = (SeekBar) findViewById(R.id.sb_region_radius);
        radiusSeekBar.setMax(maxRadius - minRadius);
        radiusSeekBar.setProgress(getRadius() - minRadius);
        ((TextView) findViewById(R.id.tv_region_text_start)).setText(minRadius + "m");
        ((TextView) findViewById(R.id.tv_region_text_end)).setText(maxRadius + "m");
        addressLoading = (ProgressBar) findViewById(R.id.pb_region_address_loading);
        addressLoading.setVisibility(View.GONE);
        radiusText = (TextView) findViewById(R.id.tv_region_radius);
        radiusText.setText(getString(R.string.region_current_radius, getRadius()));
        ((TextView) findViewById(R.id.tv_region_address)).setText(getAddress());
        String[] from = new String[] {"cityName"};
        int[] to = new int[] {android.R.id.text1};
        suggestionAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        searchView = (SearchView) findViewById(R.id.sv_region_search);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        AutoCompleteTextView autoTextView = (AutoCompleteTextView)
                searchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
        if (autoTextView != null) {
            autoTextView.setTextColor(ContextCompat.getColor(this, R.color.c1));
            autoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.t3));
        }
        mapFragment = LocationProviderFactory.createProvider(this);
        if (mapFragment != null) {
            // Registers this activity for the fragment's refresh, location, suggestion and address
            // callbacks before the fragment is added.
            mapFragment.setRefreshListener(this);
            mapFragment.setLocationListener(this);
            mapFragment.setSuggestionsListener(this);
            mapFragment.setAddressListener(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, mapFragment, MapBaseFragment.TAG).commit();
        }
        if (mode == MODE_VIEW) {
            setSearchVisible(false);
        }
    }

    public void setSearchVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        findViewById(R.id.sv_region_search).setVisibility(visibility);
        findViewById(R.id.rl_region_hint).setVisibility(visibility);
        findViewById(R.id.rl_region_bottom).setVisibility(visibility);
    }

    private void updateSuggestions(List<String> newSuggestions) {
        // A null or empty result keeps the previous suggestions on screen rather than clearing
        // them.
        if (newSuggestions != null && newSuggestions.size() > 0) {
            suggestions.clear();
            suggestions.addAll(newSuggestions);
            // CursorAdapter needs an _id column; row ids are the list indices, e.g. the third tip
            // gets _id 2.
            final MatrixCursor c = new MatrixCursor(new String[]{ BaseColumns._ID, "cityName" });
            for (int i=0; i<newSuggestions.size(); i++) {
                c.addRow(new Object[] {i, newSuggestions.get(i)});
            }
            suggestionAdapter.changeCursor(c);
        }
    }

    // Reverse-geocodes the region center if it moved since the last lookup
    private Runnable regeocodeTask = new Runnable() {
        @Override
        public void run() {
            // Skips the lookup when the center equals the last queried point, so repeated
            // schedules for an unchanged center cost nothing.
            if (mapFragment != null && region != null
                    && (lastLatLng == null
                            || lastLatLng.getLat() != region.latitude
                            || lastLatLng.getLng() != region.longitude)) {
                setAddressLoading(true);
                mapFragment.queryAddress(region.getLatLng());
                lastLatLng = region.getLatLng();
            }
        }
    };

    /**
     * Debounce: each call cancels the pending run and restarts the 1000 ms wait, so moves 300 ms
     * apart trigger one query 1 s after the last.
     */
    private void scheduleRegeocode() {
        if (handler != null) {
            try {
                handler.removeCallbacks(regeocodeTask);
            } catch (Exception e) {}
        }
        if (handler != null) {
            handler.postDelayed(regeocodeTask, 1000);
        }
    }

    private void setAddressLoading(boolean loading) {
        if (loading) {
            if (listener != null) {
                listener.onAddressLoadStart();
            }
            ((TextView) findViewById(R.id.tv_region_address)).setText("");
            addressLoading.setVisibility(View.VISIBLE);
        } else {
            if (listener != null) {
                listener.onAddressLoadEnd();
            }
            addressLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Radius is minRadius plus progress, e.g. progress 300 with min 200 gives 500 m; the zoom
        // follows the new radius.
        if (seekBar == radiusSeekBar) {
            setMapRadius(minRadius + progress);
            region.radius = minRadius + progress;
            radiusText.setText(getString(R.string.region_current_radius, region.radius));
            mapFragment.zoomTo(mapFragment.getZoomLevel(region.radius));
        }
    }

    private void setMapRadius(int radius) {
        if (mapFragment != null) {
            mapFragment.setCircleRadius(radius);
        }
    }

    public void enableMapTouch() {
        if (mapFragment != null) {
            // Attaching this listener is what lets map-center moves rewrite the region in
            // onMapCenterChanged.
            mapFragment.setMapCenterListener(this);
        }
    }

    public void disableMapTouch() {
        if (mapFragment != null) {
            mapFragment.setMapCenterListener(null);
        }
    }

    @Override
    public void onRefresh() {
        // The seek bar listener is attached only here, so the setProgress in initViews never
        // reaches onProgressChanged.
        radiusSeekBar.setOnSeekBarChangeListener(this);
        // The own-location layer is shown only when no region was supplied.
        mapFragment.setMyLocationVisible(!region.isValid());
        if (region.isValid()) {
            applyRegion(region);
            mapFragment.moveTo(region.getLatLng(), true);
            // The lookup and the map-center listener start 1500 ms after the animated move, so
            // camera changes before then leave the region alone.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleRegeocode();
                    if (mode != MODE_VIEW) {
                        enableMapTouch();
                    }
                }
            }, 1500);
        }
    }

    @Override
    public void onLocationChanged(MyLatLng latLng) {
        // Only places the region from the device location while it is still invalid; the radius
        // comes from the current seek bar value.
        if (mapFragment != null && !region.isValid()) {
            region.latitude = latLng.getLat();
            region.longitude = latLng.getLng();
            region.radius = radiusSeekBar.getProgress() + minRadius;
            applyRegion(region);
            mapFragment.moveTo(latLng, true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleRegeocode();
                    if (mode != MODE_VIEW) {
                        enableMapTouch();
                    }
                }
            }, 1500);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (mapFragment != null) {
            mapFragment.searchPlaces(query, 5);
            ignoreNextRegeocode = true;
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (mapFragment != null) {
            // Each text change asks for input tips; they come back through onSuggestionsReceived.
            mapFragment.requestInputTips(query);
        }
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        if (suggestions != null && suggestions.size() > 0) {
            String keyword = suggestions.get(position);
            // Submitting the query runs onQueryTextSubmit, which starts a place search and sets
            // ignoreNextRegeocode.
            searchView.setQuery(keyword, true);
        }

        return false;
    }

    @Override
    public void onSuggestionsReceived(List<String> newSuggestions) {
        updateSuggestions(newSuggestions);
    }

    @Override
    public void onMapCenterMoving(MyLatLng latLng) {

    }

    @Override
    public void onAddressReceived(MyLatLng latLng, String addr) {
        // An empty lookup result is stored as a single space, so region.address is never empty
        // after a lookup.
        region.address = TextUtils.isEmpty(addr) ? " " : addr;
        ((TextView) findViewById(R.id.tv_region_address)).setText(region.address);
        setAddressLoading(false);
        if(TextUtils.isEmpty(addr)) {
            // The failure message depends on connectivity: a lookup error when connected, a
            // no-network message otherwise.
            ToastUtils.showToast(this, NetworkUtils.isNetworkConnected(this) ? R.string.region_regeocode_fail : R.string.err_no_network);
        }
    }

    @Override
    public void onMapCenterChanged(MyLatLng latLng) {
        if (ignoreNextRegeocode) {
            ignoreNextRegeocode = false;
        } else {
            // Only the center changes; the radius set by the seek bar is kept, then the circle is
            // redrawn and a lookup is debounced.
            region.latitude = latLng.getLat();
            region.longitude = latLng.getLng();
            applyRegion(region);
            scheduleRegeocode();
        }
    }

    /**
     * Lets a host follow address lookups, called from setAddressLoading when a lookup starts and
     * when its result arrives.
     */
    public interface AddressLoadListener {
        void onAddressLoadStart();
        void onAddressLoadEnd();
    }
}
