/*
 * Stores one location fix (coordinates, timestamps, type, accuracy) as Gson maps it, plus a
 * second, hand-written JSON form. toJsonObj and parseJSONObject use camelCase keys that differ
 * from the Gson names and carry only five fields, so the two formats are not interchangeable.
 * isValid and getDistance check and compare fixes, the latter through GeoUtils.haversineDistance.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;
import com.wellelio.nutale.util.GeoUtils;

import timber.log.Timber;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Position implements Serializable {
    
    @SerializedName("uuid")
    public String uuid;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("start_time")
    public long startTime;

    @SerializedName("end_time")
    public long endTime;

    @SerializedName("type")
    public int type;
    
    public float accuracy;

    public Position() {
    }

    public Position(long createTime, double latitude, double longitude) {
        this.createTime = createTime;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Position(String uuid,long createTime, double latitude, double longitude) {
        this.uuid = uuid;
        this.createTime = createTime;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "Position{" +
                "uuid='" + uuid + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", createTime=" + createTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", type=" + type +
                ", accuracy=" + accuracy +
                '}';
    }

    /**
     * A zero in either coordinate counts as invalid: latitude 0 with longitude 10 gives false.
     */
    public boolean isValid() {
        return latitude != 0 && longitude != 0;
    }

    /**
     * Writes createTime, longitude, latitude, accuracy and type only; uuid, startTime and endTime
     * are dropped. A NaN or infinite value makes put throw, and the method then returns "".
     */
    public String toJsonObj(){
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("createTime", createTime);
            object.put("longitude", longitude);
            object.put("latitude", latitude);
            object.put("accuracy", accuracy);
            object.put("type", type);
            json = object.toString();
        }catch (JSONException e){

        }
        return json;
    }

    /**
     * Reads the keys toJsonObj writes and updates this instance. On a missing or bad key it
     * returns null, but fields read before that key stay changed: a missing "accuracy" leaves new
     * coordinates and createTime in place.
     */
    public Position parseJSONObject(String json){
        Position position = this;
        try {
            JSONObject object = new JSONObject(json);
            longitude = object.getDouble("longitude");
            latitude = object.getDouble("latitude");
            createTime = object.getLong("createTime");
            accuracy = (float) object.getDouble("accuracy");
            type = object.getInt("type");
        }catch (JSONException e){
            Timber.e(e, "Position parseJSONObject Exception");
            position = null;
        }
        return position;
    }

    /**
     * A null argument gives Double.MAX_VALUE, so it always compares as farthest. Longitude is
     * passed before latitude for both points.
     */
    public double getDistance(Position position){
        if (position == null) {
            return Double.MAX_VALUE;
        }else{
            return GeoUtils.haversineDistance(this.longitude, this.latitude,
                position.longitude, position.latitude);
        }
    }
}
