/*
 * Shows a locator's location history on a map, one day at a time. onCreate attaches a map fragment
 * and a week date picker. The refresh callback registered on the fragment fetches the last 29 days
 * of records off the main thread. It splits them into per-day lists keyed by ISO date string and
 * gives the picker the set of days that have data. Picking a day draws one numbered marker per
 * position and selects the last one. A submit from another marker swaps the highlight styles and
 * shows that position's time span and a reverse-geocoded address, with timeRanges linking marker
 * keys back to positions.
 */
package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.MyLatLng;
import com.wellelio.nutale.db.entity.Position;
import com.wellelio.nutale.location.AddressResolver;
import com.wellelio.nutale.location.LocationInfo;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.ui.fragment.MapBaseFragment;
import com.wellelio.nutale.ui.fragment.LocationProviderFactory;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.widget.WeekDatePicker;
import com.wellelio.nutale.util.DateUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;

public class LocationRecordActivity extends BaseActivity implements View.OnClickListener,
        MapBaseFragment.OnCameraIdleListener, MapBaseFragment.OnMapLoadedListener, MapBaseFragment.OnMarkerDragListener,
        MapBaseFragment.OnSubmitListener {

    private TextView tvAddress;
    private TextView tvLocationTime;
    private TextView tvEmptyNote;
    private ImageView ivBack;
    private ImageView ivForward;
    private MapBaseFragment mapFragment;
    private WeekDatePicker weekDatePicker;
    /**
     * Per-day position lists keyed by LocalDate.toString(), so the same yyyy-MM-dd form is used to
     * look up the picker's selected date; it stays null until the first successful load.
     */
    private HashMap<String, List<Position>> recordsByDate;
    private ArrayList<Position> positions;
    private AddressResolver addressResolver;
    private Locator locator;
    /**
     * Maps each marker key returned by addMarker to its position's (startTime, endTime). It is
     * rebuilt for every shown day and used both to label the selection and to find which position
     * a marker belongs to.
     */
    private HashMap<String, Pair<Long, Long>> timeRanges = new HashMap<>();
    /**
     * Key of the highlighted marker, which is drawn with style 5; the other markers use style 4.
     */
    private String selectedKey;
    /**
     * Index into positions of the highlighted entry, kept in step with selectedKey.
     */
    private int selectedIndex;
    private LocalDate selectedDate;
    /**
     * Handle of the in-flight records request, disposed in onDestroy so results do not arrive
     * after the views are gone.
     */
    private Disposable recordsRequest;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recordsRequest != null) {
            recordsRequest.dispose();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_record);
        setToolbarTitle(R.string.main_btn_location);

        // The screen cannot work without a locator, so it closes at once if the extra is missing;
        // later methods still null-check it.
        locator = (Locator) getIntent().getSerializableExtra("locator");
        if (locator == null) {
            finish();
            return;
        }

        addressResolver = new AddressResolver(this);
        // The factory may return null, in which case no map is attached and showDayRecords does
        // nothing.
        mapFragment = LocationProviderFactory.createProvider(this);
        if (mapFragment != null) {
            mapFragment.setMyLocationVisible(false);
            mapFragment.setRefreshListener(this);
            mapFragment.setLocationListener(this);
            mapFragment.setAddressListener(this);
            mapFragment.setSubmitListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, mapFragment, MapBaseFragment.TAG).commit();
        }

        weekDatePicker = (WeekDatePicker) findViewById(R.id.week_date_picker);
        weekDatePicker.setOnDateSelectedListener(new WeekDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(LocalDate date) {
                // Selections made before the first load finishes are ignored, because there is no
                // data to look up yet.
                if (recordsByDate != null) {
                    showDayRecords(date, recordsByDate.get(date.toString()));
                }
            }
        });
        weekDatePicker.setOnWeekChangedListener(new WeekDatePicker.OnWeekChangedListener() {
            @Override
            public void onWeekChanged(LocalDate sundayDate) {
                updateArrows(weekDatePicker.getSelectedWeek());
            }
        });

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivForward = (ImageView) findViewById(R.id.iv_forward);
        ivBack.setOnClickListener(this);
        ivForward.setOnClickListener(this);

        tvAddress = (TextView) findViewById(R.id.tv_friend_address);
        tvLocationTime = (TextView) findViewById(R.id.tv_friend_location_time);
        tvEmptyNote = (TextView) findViewById(R.id.tv_empty_record);
        tvEmptyNote.setOnClickListener(this);
        TextView tvName = (TextView) findViewById(R.id.tv_friend_name);
        tvName.setText(locator.getName());
    }

    /**
     * Back is disabled at week 0 and forward at week 4, so with these bounds the arrows move only
     * within weeks 0 to 4.
     */
    private void updateArrows(int week) {
        ivBack.setEnabled(week != 0);
        ivForward.setEnabled(week != 4);
    }

    @Override
    public void onLocationChanged(MyLatLng latLng) {

    }

    @Override
    public void onRefresh() {
        // Server times are in whole seconds, so the millisecond clock is divided by 1000 and fits
        // an int.
        int toTime = (int) (System.currentTimeMillis() / 1000L);
        // records of the last 29 days
        int fromTime = toTime - 29 * 24 * 3600;
        loadRecords(fromTime, toTime);
    }

    /**
     * The marker label is the 1-based position number, so index 0 yields "1" and index 4 yields
     * "5".
     */
    private String buildKey(int index, int type) {
        return "" + (index + 1);
    }

    private void loadRecords(final int startTime, final int endTime) {
        if (locator == null) {
            return;
        }
        LoadingDialog.show(this);
        // The request runs on the io scheduler, while day splitting happens in flatMap on that
        // same background thread, and results are observed on the main thread.
        ApiClient.getLocatorService().getLocationRecord(locator.uuid, startTime, endTime)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, Observable<HashMap<String, List<Position>>>>() {
                    @Override
                    public Observable<HashMap<String, List<Position>>> apply(String resp) {
                        if (ApiClient.isSuccessResponse(resp)) {
                            JSONObject jsonObject = ApiClient.parseJsonObject(resp);
                            if (jsonObject != null) {
                                // The "data" field holds the position list as a JSON string, which
                                // JsonParser turns into Position objects.
                                String jsonArray = jsonObject.optString("data");
                                List<Position> positions = JsonParser.parsePositionList(jsonArray);
                                HashMap<String, List<Position>> dayRecords = new HashMap<>();
                                // Query bounds are converted to local calendar dates so that every
                                // day in the window, from startDate through endDate inclusive,
                                // gets a pass of the loop below.
                                LocalDate startDate = DateTimeUtils.toLocalDate(new Date(startTime * 1000L));
                                LocalDate endDate = DateTimeUtils.toLocalDate(new Date(endTime * 1000L));
                                // put every position into each day it covers
                                do {
                                    if (positions != null && positions.size() > 0) {
                                        for (Position position : positions) {
                                            LocalDate posStartDate = DateTimeUtils.toLocalDate(new Date(position.startTime * 1000L));
                                            LocalDate posEndDate = position.endTime <= 0 ? null : DateTimeUtils.toLocalDate(new Date(position.endTime * 1000L));
                                            // A position with no end time (endTime <= 0) belongs
                                            // only to its start day. Otherwise it belongs to every
                                            // day from its start day through its end day. For
                                            // example, a stay from day 3 to day 5 is added to the
                                            // lists for days 3, 4 and 5, so one Position object
                                            // can appear in several lists.
                                            if ((posEndDate == null && startDate.isEqual(posStartDate)) || (posEndDate != null &&
                                                    (startDate.isEqual(posStartDate) || startDate.isEqual(posEndDate)
                                                            || (startDate.isAfter(posStartDate) && startDate.isBefore(posEndDate))))) {
                                                if (dayRecords.containsKey(startDate.toString())) {
                                                    dayRecords.get(startDate.toString()).add(position);
                                                } else {
                                                    ArrayList<Position> day = new ArrayList<>();
                                                    day.add(position);
                                                    dayRecords.put(startDate.toString(), day);
                                                }
                                            }
                                        }
                                    }

                                    startDate = startDate.plusDays(1);
                                } while (startDate.isBefore(endDate) || startDate.isEqual(endDate));
                                // Days with no matching positions get no key at all, which is how
                                // setDateAvailable learns which days have data.
                                return Observable.just(dayRecords);
                            }
                        }

                        return Observable.just(null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                               @Override
                               public void onSubscribe(Disposable d) {
                                   // Storing the disposable here lets onDestroy cancel the
                                   // request.
                                   recordsRequest = d;
                               }

                               @Override
                               public void onNext(Object o) {
                                   showRecords((HashMap<String, List<Position>>) o);
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // On failure only the dialog is closed; any earlier records and
                                   // picker state are left as they were.
                                   LoadingDialog.dismiss(LocationRecordActivity.this);
                               }

                               @Override
                               public void onComplete() {

                               }

                               public void showRecords(HashMap<String, List<Position>> map) {
                                   LoadingDialog.dismiss(LocationRecordActivity.this);
                                   // A null map keeps the previous recordsByDate and available
                                   // dates.
                                   if (map != null) {
                                       recordsByDate = map;
                                       weekDatePicker.setDateAvailable(map.keySet());
                                   }

                                   // The arrows are refreshed after a one-second delay, reading
                                   // whatever week the picker reports at that point.
                                   weekDatePicker.postDelayed(new Runnable() {
                                       @Override
                                       public void run() {
                                           updateArrows(weekDatePicker.getSelectedWeek());
                                       }
                                   }, 1000);
                               }
                           }
                );
    }

    private void showDayRecords(LocalDate date, List<Position> positions) {
        if (mapFragment == null) {
            return;
        }

        selectedDate = date;
        // The lists stored in recordsByDate are built as ArrayList in loadRecords, which this cast
        // depends on.
        this.positions = (ArrayList<Position>) positions;

        // Old markers and their key mappings are dropped before drawing, so keys from a previous
        // day cannot be matched by later marker events.
        timeRanges.clear();
        mapFragment.clearMap();
        // An empty or missing day hides the address and time and shows the empty note, which opens
        // a help page when clicked.
        if (positions == null || positions.isEmpty()) {
            tvAddress.setVisibility(View.GONE);
            tvLocationTime.setVisibility(View.GONE);
            tvEmptyNote.setVisibility(View.VISIBLE);
            return;
        }

        tvAddress.setVisibility(View.VISIBLE);
        tvLocationTime.setVisibility(View.VISIBLE);
        tvEmptyNote.setVisibility(View.GONE);

        ArrayList<MyLatLng> nodes = new ArrayList<>();
        int count = positions.size();
        for (int i = 0; i < count; i++) {
            Position position = positions.get(i);
            MyLatLng latLng = new MyLatLng(position.latitude, position.longitude);
            nodes.add(latLng);

            // The last position of the day gets the highlighted style 5 and becomes the selection;
            // the others get style 4.
            String key = mapFragment.addMarker("", latLng, i == count - 1 ? 5 : 4, buildKey(i, position.type));
            timeRanges.put(key, Pair.create(position.startTime, position.endTime));
            if (i == count - 1) {
                selectedKey = key;
            }
        }

        // All markers are framed in the camera, and the last entry is selected with its address
        // and time shown.
        if (!nodes.isEmpty()) {
            mapFragment.moveToInclude(nodes, true);
            selectedIndex = count - 1;
            showSelection(selectedKey, nodes.get(selectedIndex));
        }
    }

    @Override
    public void onSubmit(String key, String title, MyLatLng latLng) {
        // A submit on the marker that is already selected is ignored.
        if (!key.equals(selectedKey)) {
            switchSelection(selectedKey, key, latLng);
        }
    }

    /**
     * Highlighting is done by replacing markers rather than restyling them: the old selection is
     * removed and re-added with style 4, and the new one is removed and re-added with style 5.
     * Both oldKey and newKey must be present in timeRanges.
     */
    private void switchSelection(String oldKey, String newKey, MyLatLng latLng) {
        Pair<Long, Long> oldTimeRange = timeRanges.get(oldKey);
        // The range is copied before removal, because the old key's entry is deleted and the
        // re-added marker gets a new key.
        Pair<Long, Long> pair = Pair.create(oldTimeRange.first, oldTimeRange.second);
        mapFragment.removeMarker(oldKey);
        timeRanges.remove(oldKey);
        Position oldPosition = positions.get(selectedIndex);
        String key = mapFragment.addMarker("", new MyLatLng(oldPosition.latitude, oldPosition.longitude),
                4, buildKey(selectedIndex, oldPosition.type));
        timeRanges.put(key, pair);

        Pair<Long, Long> newTimeRange = timeRanges.get(newKey);
        Position newPosition = oldPosition;
        boolean found = false;
        int i = 0;
        int count = positions.size();
        // The new marker's position is found by matching its time range against positions. The
        // first entry with an equal (start, end) wins. If none matches, selectedIndex stays put
        // and the old position's type is used for the label.
        while (i < count && !found) {
            Position position = positions.get(i);
            Pair<Long, Long> range = Pair.create(position.startTime, position.endTime);
            if (newTimeRange.first.equals(range.first) && newTimeRange.second.equals(range.second)) {
                found = true;
                selectedIndex = i;
                newPosition = positions.get(i);
                break;
            }
            i++;
        }

        Pair<Long, Long> newPair = Pair.create(newTimeRange.first, newTimeRange.second);
        mapFragment.removeMarker(newKey);
        timeRanges.remove(newKey);

        // The new selected marker is placed at the submitted latLng and keyed freshly, so
        // selectedKey always names a marker that exists.
        selectedKey = mapFragment.addMarker("", latLng, 5, buildKey(selectedIndex, newPosition.type));
        timeRanges.put(selectedKey, newPair);

        showSelection(selectedKey, latLng);
    }

    private void showSelection(String key, MyLatLng latLng) {
        // The address is cleared first so a previous marker's address is not shown while the new
        // lookup is pending.
        tvAddress.setText("");
        resolveAddress(latLng, key);

        Pair<Long, Long> pair = timeRanges.get(key);
        // An end time of 0 means a single moment, so only the start is shown; otherwise start and
        // end are joined with "----".
        if (pair.second == 0) {
            tvLocationTime.setText(DateUtils.formatMonthDayHourMinuteAlt(pair.first));
        } else {
            tvLocationTime.setText(DateUtils.formatMonthDayHourMinuteAlt(pair.first) + "----" + DateUtils.formatMonthDayHourMinuteAlt(pair.second));
        }
    }

    private void resolveAddress(MyLatLng latLng, String key) {
        if (latLng != null) {
            addressResolver.reverseGeocode(latLng.getLat(), latLng.getLng(), new AddressTextCallback(key));
        }
    }

    @Override
    public void onAddressReceived(MyLatLng latLng, String address) {

    }

    /**
     * Carries the marker key that the lookup was made for, so late results can be matched against
     * the current selection.
     */
    private class AddressTextCallback implements com.wellelio.nutale.location.AddressCallback {
        String key;

        public AddressTextCallback(String key) {
            this.key = key;
        }

        @Override
        public void onAddressResolved(LocationInfo info, int code) {
            // Results arriving while the activity is closing are dropped.
            if (isFinishing()) {
                return;
            }
            // only show the address if the marker is still the selected one
            if (code == 0) {
                // If the user picked another marker before this lookup returned, its result is
                // discarded so the label does not show the wrong place.
                if (key.equals(selectedKey)) {
                    if (tvAddress != null) {
                        tvAddress.setText(info.getAddress(LocationRecordActivity.this));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The week index is moved by one; the arrow enabled states keep it within 0 to 4.
                weekDatePicker.setSelectedWeek(weekDatePicker.getSelectedWeek() - 1);
                break;
            case R.id.iv_forward:
                weekDatePicker.setSelectedWeek(weekDatePicker.getSelectedWeek() + 1);
                break;
            case R.id.tv_empty_record:
                // The help page opens only when the locator has a device attached.
                if (locator != null && locator.device != null) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", "http://m.tagapp.example/introduction/noGPSRecord");
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Replaces the default exit transition with a slide-out-to-bottom animation.
        overridePendingTransition(0, R.anim.slide_out_from_bottom);
    }
}
