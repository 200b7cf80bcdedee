// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Color;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: a camera (centre and zoom, flat and north up) over a plain background, with
 * lines, circles and markers drawn on it in that order. Camera changes take effect at once.
 */
public class AMap {

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;
    // Web Mercator stops short of the poles.
    private static final double MAX_LATITUDE = 85;
    private static final int BACKGROUND = Color.rgb(236, 232, 222);

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private int markerCount;
    // A new map opens on Beijing.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);

    private OnMapClickListener mapClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    AMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in draws no my-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, view.getWidth(), view.getHeight()));
        reportCameraChange();
    }

    /** There is no animation: the camera is there at once, then the callback and listener hear of it. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        setCamera(update.apply(camera, view.getWidth(), view.getHeight()));
        if (callback != null) callback.onFinish();
        reportCameraChange();
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, view);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("Marker" + (++markerCount), options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public void clear() {
        polylines.clear();
        circles.clear();
        markers.clear();
        view.invalidate();
    }

    void draw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Projection projection = getProjection();
        for (Polyline polyline : polylines) polyline.draw(canvas, projection);
        for (Circle circle : circles) circle.draw(canvas, projection);
        for (Marker marker : markers) marker.draw(canvas, projection);
    }

    void mapLoaded() {
        if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
    }

    /** A drag of dx, dy pixels so far, from the camera the drag started at. */
    void drag(CameraPosition start, float dx, float dy) {
        Projection projection = new Projection(start, view.getWidth(), view.getHeight());
        setCamera(new CameraPosition(projection.fromScreen(view.getWidth() / 2.0 - dx, view.getHeight() / 2.0 - dy), start.zoom, 0, 0));
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    void dragEnded() {
        if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(camera);
    }

    /** A tap goes to the topmost marker under it, else to the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.contains(projection, x, y)) {
                // A click the listener does not consume centres the map on the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
                    animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(), camera.zoom, 0, 0)), 250, null);
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreen(x, y));
    }

    void setCamera(CameraPosition next) {
        double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, next.target.latitude));
        double longitude = ((next.target.longitude + 180) % 360 + 360) % 360 - 180;
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        // Tilt and bearing of any requested position are set to 0 here, whereas the real AMap
        // keeps them.
        camera = new CameraPosition(new LatLng(latitude, longitude), zoom, 0, 0);
        view.invalidate();
    }

    private void reportCameraChange() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
