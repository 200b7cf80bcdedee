/*
 * Gson-mapped silence period whose identity, for equals and hashCode, is its uuid alone.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Silence implements Serializable {

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("name")
    public String name;

    @SerializedName("start_time")
    public int startTime;

    @SerializedName("end_time")
    public int endTime;

    @SerializedName("repeat_time")
    public int repeatTime;

    /**
     * Two periods with the same uuid but different times are equal, so a set keeps only one of
     * them. uuid must be non-null here and in hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Silence)){
            return false;
        }else if (this == obj){
            return true;
        }
        Silence silence = (Silence) obj;
        return uuid.equals(silence.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
