/*
 * Holds one alert channel setting, with a type from the three TYPE_ constants and an integer
 * status, read and written through Gson.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 报警设置
 */
public class Alert implements Serializable {

    public static final int TYPE_APP = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_PHONE = 3;

    @SerializedName("type")
    public int type;

    @SerializedName("status")
    public int status;

    public Alert(int type, int status) {
        this.type = type;
        this.status = status;
    }
}
