/*
 * Puts an AMap MapView behind the MapBaseFragment operations: markers, circles, camera moves,
 * traces, POI search, input tips, reverse geocoding and one-shot location. The MapView is created
 * in onCreateView and is handed the fragment's resume, pause, save and destroy calls. Map events
 * and search replies arrive through the listener interfaces this class implements and are passed
 * on as MyLatLng values to listener fields, each null-checked before use. Incoming MyLatLng values
 * go through latLng2Map before reaching the map. Added markers are kept by the map's own marker
 * id, and the city of the latest location fix scopes tip and place searches.
 */
package com.wellelio.nutale.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.MyLatLng;
import com.wellelio.nutale.ui.widget.PoiMarkerOverlay;
import com.wellelio.nutale.util.ToastUtils;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapFragment extends MapBaseFragment implements AMapLocationListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener, TraceListener {

    /**
     * Owns the map; AMap's MapView must receive the fragment lifecycle calls forwarded below.
     */
    private MapView mapView;
    private AMap aMap;
    /**
     * Created by startLocating and released and nulled by stopLocating or onDestroy, so it is null
     * between fixes.
     */
    private AMapLocationClient locationClient;
    /**
     * Only the most recently drawn circle; setCircleRadius and removeCircle act on it and on no
     * other.
     */
    private Circle accuracyCircle;
    /**
     * The latest POI query; onPoiSearched drops any result whose query differs, so replies to
     * older searches are not drawn.
     */
    private PoiSearch.Query poiQuery;
    private GeocodeSearch geocodeSearch;
    private LBSTraceClient traceClient;
    /**
     * Reused buffer for traces drawn without correction; cleared at the start of every showTrace.
     */
    private ArrayList<LatLng> tracePoints = new ArrayList<>();
    /**
     * Keyed by Marker.getId(), the same value addMarker returns, so callers update and remove
     * markers with that key.
     */
    private Map<String, Marker> markers = new HashMap<>();
    /**
     * Set only in onLocationChanged, so it is null until the first fix; it scopes input tips and
     * place searches.
     */
    private String city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_amap, container, false);
        // The MapView must be created from the saved state before initMap asks it for the map.
        initMapView(view, savedInstanceState);
        initMap();
        return view;
    }

    private void initMapView(View view, Bundle savedInstanceState) {
        mapView = view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
    }

    private void initMap() {
        aMap = mapView.getMap();

        //监听地图点击事件
        aMap.setOnMapClickListener(this);
        //监听地图加载事件
        aMap.setOnMapLoadedListener(this);
        //监听Marker的点击事件
        aMap.setOnMarkerClickListener(this);
        // Feeds mapCenterListener with both in-progress and finished camera positions.
        aMap.setOnCameraChangeListener(this);
        //逆地理编码
        geocodeSearch = new GeocodeSearch(getActivity());
        // 轨迹纠偏
        traceClient = LBSTraceClient.getInstance(getActivity());
    }

    /**
     * Run from onMapLoaded, so these settings are applied once the map has finished loading.
     */
    private void configureMapUi() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);//设置缩放按钮
        aMap.setMyLocationEnabled(false);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state goes into the same bundle that onCreateView later hands to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        // The location client is stopped and released before the map view is destroyed.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;

        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    private LatLng toLatLng(MyLatLng latLng) {
        return new LatLng(latLng.getLat(), latLng.getLng());
    }

    /**
     * Animated moves take 1000 ms and can report through the callback; instant moves ignore it.
     * With no map nothing happens.
     */
    private void moveCameraTo(CameraUpdate update, AMap.CancelableCallback callback, boolean animation) {
        if (aMap != null) {
            if (animation) {
                aMap.animateCamera(update, 1000, callback);
            } else {
                aMap.moveCamera(update);
            }
        }
    }

    private void drawCircle(LatLng location, double radius) {
        if (aMap != null)
            accuracyCircle = aMap.addCircle(new CircleOptions()
                    .center(location)//设置圆形的中心点
                    .radius(radius)//设置圆的半径,单位是米
                    .strokeColor(Color.argb(50, 44, 155, 122))//设置圆周的颜色
                    .fillColor(Color.argb(50, 68, 198, 151))//设置圆形的填充颜色
                    .strokeWidth(5));
    }

    /**
     * A one-shot fix: a reading of exactly 0,0 is treated as no fix and replaced by the last known
     * location, the result is reported once and locating then stops.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        double lat = amapLocation.getLatitude();
        double lon = amapLocation.getLongitude();
        if (lat == 0 && lon == 0) {
            amapLocation = locationClient.getLastKnownLocation();
            if (amapLocation == null) return;
            lat = amapLocation.getLatitude();
            lon = amapLocation.getLongitude();
            if (lat == 0 && lon == 0) {
                Timber.e("获取经纬度信息失败");
                return;
            }
        }
        // The city comes from whichever location was used, the live one or the last known one.
        String city = amapLocation.getCity();
        this.city = city;
        //通知定位结果
        if (locationListener != null) locationListener.onLocationChanged(new MyLatLng(true, lat, lon));
        //停止定位
        stopLocating();
    }

    @Override
    public void onMapLoaded() {
        // Settings and the refresh listener wait for the map to finish loading.
        configureMapUi();
        if (refreshListener != null) refreshListener.onRefresh();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Reports the tapped point only; the camera is not moved here.
        if (positionListener != null) positionListener.onPositionChanged(new MyLatLng(true, latLng.latitude, latLng.longitude));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Passes the map's marker id and its title, where the title holds the id the caller gave
        // addMarker.
        if (submitListener != null && marker != null)
            submitListener.onSubmit(marker.getId(), marker.getTitle(), new MyLatLng(true, marker.getPosition().latitude, marker.getPosition().longitude));
        return false;//为false时点击后，地图会跳到该点，为true时不会跳
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Fires repeatedly while the camera moves; onCameraChangeFinish reports the final centre
        // once.
        if (cameraPosition != null && cameraPosition.target != null) {
            double latitude, longitude;
            latitude = cameraPosition.target.latitude;
            longitude = cameraPosition.target.longitude;
            if (mapCenterListener != null) {
                mapCenterListener.onMapCenterMoving(new MyLatLng(true, latitude, longitude));
            }
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraPosition != null && cameraPosition.target != null) {
            double latitude, longitude;
            latitude = cameraPosition.target.latitude;
            longitude = cameraPosition.target.longitude;
            if (mapCenterListener != null) {
                mapCenterListener.onMapCenterChanged(new MyLatLng(true, latitude, longitude));
            }
        }
    }

    /**
     * 使用PoiSearch进行地址搜索
     */
    private void searchPoi(final String keyWord, final String city, final String cityCode, int size) {
        // A size of 0 or less falls back to 5; e.g. searchPlaces(keyword, -1) asks for 5 results,
        // and only page 0 is ever requested.
        if (size <= 0) size = 5;
        poiQuery = new PoiSearch.Query(keyWord, city, cityCode);
        poiQuery.setPageSize(size);
        poiQuery.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(getActivity(), poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        // The reply arrives asynchronously in onPoiSearched on this fragment.
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getQuery() != null) {
                //取得第一页的poi数据
                if (poiResult.getQuery().equals(poiQuery)) {
                    // aMap.clear below removes every overlay on the map, including markers,
                    // circles and traces, before the POI overlay is drawn and the camera fitted to
                    // it.
                    List<PoiItem> poiItems = poiResult.getPois();
                    //如果搜索关键字明显为误输入,则会返回建议城市
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();
                    // With no places but some suggested cities, nothing is shown; the not-found
                    // toast appears only when both are empty.
                    if (poiItems != null && poiItems.size() > 0) {
                        //清除POI信息显示
                        aMap.clear();
                        //将poi搜索结果在地图上显示
                        PoiMarkerOverlay overlay = new PoiMarkerOverlay(aMap, poiItems);
                        overlay.addToMap();      //添加poi marker到地图
                        overlay.zoomToSpan();//移动镜头到当前的位置
                    } else if (suggestionCities == null || suggestionCities.size() <= 0) {
                        ToastUtils.showToast(getActivity(), R.string.toast_not_find_places);
                    }
                }
            } else {
                // A successful code with a null result or query is treated as not found.
                ToastUtils.showToast(getActivity(), R.string.toast_not_find_places);
            }
        } else {
            // Errors show the specific message from handleSearchError and then the generic
            // not-found toast as well.
            handleSearchError("onPoiSearched", rCode);
            ToastUtils.showToast(getActivity(), R.string.toast_not_find_places);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    /**
     * Looks up the address within 200 m of the point; the result reaches addressListener together
     * with the point as it was passed in.
     */
    private void reverseGeocode(final LatLonPoint latLonPoint) {
        //逆地理编码，如果经纬度->地址
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, "autonavi");//第一个参数表示一个LatLonPiont，第二个参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        // Each query gets its own search, so a reply still pending keeps the listener of its point.
        geocodeSearch = new GeocodeSearch(getActivity());
        geocodeSearch.getFromLocationAsyn(query);
        //根据查询结果地址
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                //解析result获取地址描述信息
                String address = null;
                // Any exception while reading the formatted address leaves it null, so the
                // listener is called with a null address on every kind of failure.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    try {
                        address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    } catch (Exception ex) {
                    }
                } else {
                    address = null;
                    handleSearchError("onReGeocodeSearched", rCode);
                }
                if (addressListener != null) {
                    addressListener.onAddressReceived(new MyLatLng(true, latLonPoint.getLatitude(), latLonPoint.getLongitude()), address);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // Forward geocoding results are only logged; no listener is told.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        Timber.d("经纬度:%s<%s>", address.getLatLonPoint(), address.getFormatAddress());
                    } else {
                        Timber.e("result is null.");
                    }
                } else {
                    handleSearchError("onGeocodeSearched", rCode);
                }
            }
        });
    }

    /**
     * Returns early when the fragment has no activity, so no toast is shown while detached. Codes
     * 27 and 32 get their own messages, and any other code is shown with its number.
     */
    private void handleSearchError(String method, int rCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        switch (rCode) {
            case 27:
                Timber.e(method + ":搜索失败,请检查网络连接！");
                ToastUtils.ignoreMessage(activity, "搜索失败,请检查网络连接！");
                break;
            case 32:
                Timber.e(method + ":key验证无效！");
                ToastUtils.ignoreMessage(activity, "key验证无效！");
                break;
            default:
                Timber.e(method + ":未知错误，请稍后重试!错误码为" + rCode);
                ToastUtils.ignoreMessage(activity, "未知错误，请稍后重试!错误码为" + rCode);
                break;
        }
    }

    /**
     * 显示轨迹
     */
    private void drawTrace(List<LatLng> points) {
        // Each call adds a new polyline; earlier ones stay on the map until clearMap or a POI
        // result clears it.
        if (aMap != null)
            aMap.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .width(10)
                    .color(Color.argb(255, 0, 171, 251)));
    }

    @Override
    /**
     * 路线纠偏回调
     */
    public void onFinished(int lineID, List<LatLng> points, int distance, int waitingTime) {
        // Draws the corrected points returned for a showTrace request.
        drawTrace(points);
    }

    @Override
    public void onRequestFailed(int lineID, String errorInfo) {
        //路线纠偏失败
    }

    @Override
    public void onTraceProcessing(int lineID, int index, List<LatLng> segment) {
        //轨迹处理中回调
    }

    /**
     * 清除所有添加的View
     */
    @Override
    public void clearMap() {
        // The registry is emptied with the map, so ids from before the clear no longer resolve.
        if (aMap != null) {
            aMap.clear();
            markers.clear();
        }
    }

    public void refreshMap() {
        if (aMap != null) {
        }
    }

    @Override
    public void startLocating() {
        // An existing client is reused; otherwise a new one is built, as happens after every
        // stopLocating.
        if (locationClient == null)//默认创建
            locationClient = new AMapLocationClient(getActivity());

        locationClient.setLocationListener(this);//设置定位监听
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置高精度使用，此助于获取最精确的地址
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Repeats every 60 s, though onLocationChanged stops the client after the first usable
        // fix.
        option.setInterval(1000 * 60);//设定定位间隔
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(option);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    public void stopLocating() {
        // onDestroy releases the client, which is why the field is nulled and the next
        // startLocating builds a fresh one.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 是否显示定位图标
     */
    @Override
    public void setMyLocationVisible(boolean show) {
        // Any exception while building or applying the style is printed and dropped, leaving the
        // previous display in place.
        try {
            MyLocationStyle style = new MyLocationStyle();
            style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.img_loaction_my_phone));
            style.strokeColor(ContextCompat.getColor(getActivity(), R.color.blue_20));
            style.radiusFillColor(ContextCompat.getColor(getActivity(), R.color.blue_20));
            style.myLocationType(5);
            style.strokeWidth(5);
            style.interval(10000);

            aMap.setMyLocationStyle(style);
            if (aMap != null) {
                aMap.setMyLocationEnabled(show);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String addMarker(String id, MyLatLng latLng, int iconId, String name) {
        String key = null;
        if (aMap != null && getActivity() != null) {
            BitmapDescriptor descriptor;
            // A non-zero iconId renders a custom view through createMarkerView; 0 falls back to
            // the default marker at hue 0.
            if (iconId != 0) {
                View markerView = createMarkerView(getActivity(), iconId, name);
                descriptor = BitmapDescriptorFactory.fromView(markerView);
            } else
                descriptor = BitmapDescriptorFactory.defaultMarker(0.0F);
            MarkerOptions opt = new MarkerOptions();
            opt.position(toLatLng(latLng.latLng2Map()))
                    .icon(descriptor).draggable(true);
            if (!TextUtils.isEmpty(id))
                opt.title(id);

            Marker marker = aMap.addMarker(opt);
            if (markers != null)
                markers.put(marker.getId(), marker);

            key = marker.getId();
        }
        return key;
    }

    @Override
    public void updateMarkerPosition(String id, MyLatLng latLng) {
        // An unknown id is ignored.
        if (markers != null && markers.get(id) != null)
            markers.get(id).setPosition(toLatLng(latLng.latLng2Map()));
    }

    @Override
    public void removeMarker(String id) {
        if (markers != null && markers.get(id) != null) {
            // Removed from the map first and then from the registry, so the key is not left
            // pointing at a removed marker.
            markers.get(id).remove();
            markers.remove(id);
        }
    }

    @Override
    public void moveTo(MyLatLng latLng, boolean animation) {
        // Centres at zoom 15 with no tilt or bearing; a null point is ignored.
        if (latLng == null) return;
        LatLng position = toLatLng(latLng.latLng2Map());
        moveCameraTo(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 15, 0, 0)), null, animation);
    }

    @Override
    public void moveToInclude(ArrayList<MyLatLng> latLngs, boolean animation) {
        if (latLngs == null || latLngs.isEmpty()) return;
        // A single point goes through moveTo, because bounds built from one point have no extent
        // to fit; several points are fitted with 10 px padding.
        if (latLngs.size() == 1)
            moveTo(latLngs.get(0), animation);
        else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MyLatLng item : latLngs) {
                builder.include(toLatLng(item.latLng2Map()));
            }
            moveCameraTo(CameraUpdateFactory.newLatLngBounds(builder.build(), 10), null, animation);
        }
    }

    @Override
    public void drawCircle(MyLatLng center, double radius) {
        // Converts the point, then delegates to the private overload that records the circle.
        drawCircle(toLatLng(center.latLng2Map()), radius);
    }

    @Override
    public void setCircleRadius(int radius) {
        if (accuracyCircle != null) {
            accuracyCircle.setRadius(radius);
            refreshMap();
        }
    }

    @Override
    public void removeCircle() {
        if (accuracyCircle != null) {
            accuracyCircle.remove();
            accuracyCircle = null;
        }
    }

    /**
     * 输入词提示
     */
    @Override
    public void requestInputTips(String keyword) {
        // Collects tip names in the order returned and hands the whole list to
        // suggestionsListener.
        Inputtips inputTips = new Inputtips(getActivity(), new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(final List<Tip> tipList, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
                    List<String> listString = new ArrayList();
                    for (int i = 0; i < tipList.size(); i++) {
                        listString.add(tipList.get(i).getName());
                    }
                    // Replies with any other code are dropped without notice.
                    if (suggestionsListener != null) suggestionsListener.onSuggestionsReceived(listString);
                }
            }
        });
        try {
            // city is null until the first location fix.
            inputTips.requestInputtips(keyword, city);
        } catch (AMapException e) {
            Timber.e(e, "requestInputTips AMapException");
        }
    }

    /**
     * 根据经纬度查询地址
     */
    @Override
    public void queryAddress(MyLatLng latLng) {
        MyLatLng mapLatLng = latLng.latLng2Map();
        LatLonPoint latLonPoint = new LatLonPoint(mapLatLng.getLat(), mapLatLng.getLng());
        reverseGeocode(latLonPoint);
    }

    @Override
    public void searchPlaces(String keyword, int count) {
        // count becomes the page size; values of 0 or less become 5 in searchPoi.
        searchPoi(keyword, "", city, count);
    }

    /**
     * 设置当前可视区域的缩放级别
     */
    @Override
    public void zoomTo(float zoom) {
        // Zoom changes are always animated.
        moveCameraTo(CameraUpdateFactory.zoomTo(zoom), null, true);
    }

    /**
     * Maps a radius in metres to a zoom level by thresholds; e.g. 200 gives 18, 800 gives 16 and
     * 5000 falls through to 13.
     */
    @Override
    public float getZoomLevel(int radius) {
        float zoomLevel;
        // 根据范围，自适应缩放地图
        if (radius <= 200) {
            zoomLevel = 18f;
        } else if (radius <= 500) {
            zoomLevel = 17f;
        } else if (radius <= 1000) {
            zoomLevel = 16f;
        } else if (radius <= 2000) {
            zoomLevel = 15f;
        } else if (radius <= 4000) {
            zoomLevel = 14f;
        } else {
            zoomLevel = 13f;
        }
        return zoomLevel;
    }

    @Override
    public void zoomIn() {
        if (aMap != null) {
            // Steps one zoom level without animation, as does zoomOut.
            aMap.moveCamera(CameraUpdateFactory.zoomIn());
        }
    }

    @Override
    public void zoomOut() {
        if (aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.zoomOut());
        }
    }

    /**
     * 显示轨迹
     */
    @Override
    public void showTrace(ArrayList<MyLatLng> points, boolean isAutoCorrect) {
        // A null or empty point list is ignored, leaving the buffer and any drawn trace untouched.
        if (points == null || points.isEmpty()) return;
        if (tracePoints == null)
            tracePoints = new ArrayList<>();
        tracePoints.clear();

        if (isAutoCorrect) {
            List<TraceLocation> traceLocations = new ArrayList<>();

            for (MyLatLng item : points) {
                MyLatLng mapLatLng = item.latLng2Map();
                TraceLocation location = new TraceLocation();
                location.setLatitude(mapLatLng.getLat());
                location.setLongitude(mapLatLng.getLng());
                traceLocations.add(location);
            }
            if (traceClient != null) {
                // Correction runs asynchronously under line id 0; the corrected points come back
                // through onFinished, which draws them.
                traceClient.queryProcessedTrace(0, traceLocations, 1, this);
            }
        } else {
            for (MyLatLng item : points) {
                MyLatLng mapLatLng = item.latLng2Map();
                tracePoints.add(new LatLng(mapLatLng.getLat(), mapLatLng.getLng()));
            }
            // Without correction the converted points are drawn at once.
            drawTrace(tracePoints);
        }
    }

}
