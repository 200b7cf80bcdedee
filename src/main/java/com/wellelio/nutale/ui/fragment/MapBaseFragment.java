/*
 * Defines the map operations a concrete map fragment must provide, such as markers, circles, zoom,
 * camera moves, locating and place search, plus the listener fields that callers fill through
 * setters and subclasses invoke. It also builds marker views: an integer type selects the
 * background drawable and decides whether the text becomes a start or end label, a plain label, or
 * is ignored. Text containing "http" is also loaded as an avatar image, whatever the type.
 */
package com.wellelio.nutale.ui.fragment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellelio.nutale.ImageLoader;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.MyLatLng;
import com.wellelio.nutale.ui.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class MapBaseFragment extends ViewModelFragment {
    public static final String TAG = MapBaseFragment.class.getSimpleName();
    protected static String placeholder = "";
    protected OnMapLoadedListener refreshListener;
    protected OnMarkerDragListener locationListener;



    protected OnPositionListener positionListener;

    /**
     * Type 5, which getMarkerIcon maps to map_loaction_pressed.
     */
    protected final int defaultMarkerType = 5;

    protected OnSubmitListener submitListener;

    protected OnMapTouchListener mapCenterListener;

    protected OnCameraMoveListener suggestionsListener;

    protected OnCameraIdleListener addressListener;

    public abstract void removeCircle();

    public abstract void clearMap();

    public abstract void zoomIn();

    public abstract void zoomOut();

    public abstract void zoomTo(float zoom);
    public abstract void setCircleRadius(int radius);

    public abstract void queryAddress(MyLatLng latLng);

    public abstract void updateMarkerPosition(String id, MyLatLng latLng);

    public abstract void showTrace(ArrayList<MyLatLng> points, boolean isAutoCorrect);

    public abstract void drawCircle(MyLatLng latLng, double radius);

    public abstract float getZoomLevel(int radius);

    public abstract void startLocating();

    public abstract void stopLocating();

    public abstract void moveToInclude(ArrayList<MyLatLng> points,boolean animation);

    public abstract void removeMarker(String id);

    public abstract void searchPlaces(String keyword, int count);

    public abstract void requestInputTips(String keyword);

    public abstract void moveTo(MyLatLng latLng, boolean animation);

    public abstract String addMarker(String id, MyLatLng latLng,
                                          int iconId, String name);

    public abstract void setMyLocationVisible(boolean show);

    public void setRefreshListener(OnMapLoadedListener listener) {
        this.refreshListener = listener;
    }

    public void setLocationListener(OnMarkerDragListener listener) {
        this.locationListener = listener;
    }


    public void setSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
    }

    public void setMapCenterListener(OnMapTouchListener listener) {
        this.mapCenterListener = listener;
    }

    public void setSuggestionsListener(OnCameraMoveListener listener) {
        this.suggestionsListener = listener;
    }

    public void setAddressListener(OnCameraIdleListener listener) {
        this.addressListener = listener;
    }


    /**
     * Types 1 to 5 each map to one drawable; any other type returns 0.
     */
    public int getMarkerIcon(int type) {
        int resId = 0;
        switch (type) {
            case 1:
                resId = R.drawable.img_loaction_my;
                break;
            case 2:
                resId = R.drawable.shape_cycle_white_with_blue_stroke;
                break;
            case 3:
                resId = R.drawable.shape_cycle_white_with_red_stroke;
                break;
            case 4:
                resId = R.drawable.map_loaction;
                break;
            case 5:
                resId = R.drawable.map_loaction_pressed;
                break;
        }
        return resId;
    }

    public View createMarkerView(Context context, int type, String text) {
        // Inflated without a parent, so the caller decides where the view is attached or rendered.
        View marker = LayoutInflater.from(context).inflate(R.layout.view_map_marker, null);
        ImageView markerBg = (ImageView) marker.findViewById(R.id.iv_map_marker_bg);
        markerBg.setImageResource(getMarkerIcon(type));

        if (!TextUtils.isEmpty(text)) {
            // The avatar is loaded for any type; with type 4 or 5 the same text also becomes the
            // visible label.
            if (text.contains("http")) {
                CircleImageView avatar = (CircleImageView) marker.findViewById(R.id.civ_avatar);
                ImageLoader.loadListImage(avatar, text);
            }
        }

        switch (type) {
            case 2:
            case 3:
                TextView markerText = (TextView) marker.findViewById(R.id.tv_text);
                // Type 2 shows the start label in color c9, and type 3 the end label in c12; the
                // passed text is not used as the label here.
                boolean isStart = (type == 2);
                int bgColor = isStart ? R.color.c9 : R.color.c12;
                int strRes = isStart ? R.string.text_start : R.string.text_end;
                markerText.setText(strRes);
                markerText.setTextColor(ContextCompat.getColor(context, bgColor));
                break;
            case 4:
            case 5:
                TextView location = (TextView) marker.findViewById(R.id.tv_text);
                location.setText(text);
                break;

            // Type 1 and unknown types leave the text view as inflated.
            default:
                break;
        }

        return marker;
    }


    public interface OnMapLoadedListener {
        void onRefresh();
    }


    public interface OnCameraMoveListener {
        void onSuggestionsReceived(List<String> suggestions);
    }

    public interface OnCameraIdleListener {
        void onAddressReceived(MyLatLng centerLocation, String address);
    }

    /**
     * Two callbacks: one while the map center is moving and one for the changed center.
     */
    public interface OnMapTouchListener {
        void onMapCenterMoving(MyLatLng centerLocation);


        void onMapCenterChanged(MyLatLng centerLocation);
    }

    public interface OnPositionListener {
        void onPositionChanged(MyLatLng centerLocation);
    }

    public interface OnSubmitListener {
        /**
         * Receives the marker id, a title and the center location in a single call.
         */
        void onSubmit(String markerId, String title, MyLatLng centerLocation);
    }


    public interface OnMarkerDragListener {
        void onLocationChanged(MyLatLng latLng);
    }


}
