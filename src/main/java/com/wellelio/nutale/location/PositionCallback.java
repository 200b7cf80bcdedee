/*
 * Receives each new valid position as a MyLatLng from AppLocationListener.
 */
package com.wellelio.nutale.location;

import com.wellelio.nutale.db.entity.MyLatLng;

/**
 * 定位信息回调接口
 */
public interface PositionCallback {

    void onPositionChanged(MyLatLng myLatLng);

}
