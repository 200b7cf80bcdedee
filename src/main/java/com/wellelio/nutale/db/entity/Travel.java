/*
 * Gson-mapped trip with a time span, a length, its recorded positions, and an isVisibleHead
 * display flag.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Travel implements Serializable {

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("start_time")
    public long startTime;

    @SerializedName("end_time")
    public long endTime;

    @SerializedName("length")
    public int length;

    @SerializedName("locations")
    public ArrayList<Position> locations;

    public boolean isVisibleHead;

    /**
     * Requires endTime strictly after startTime, a positive length and at least one location;
     * equal start and end times give false.
     */
    public boolean isValid() {
        return endTime > startTime && length > 0 && locations != null && !locations.isEmpty();
    }
}
