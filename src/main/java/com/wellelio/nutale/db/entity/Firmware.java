/*
 * Serializable, Gson-mapped holder of a firmware version string.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Firmware implements Serializable {

    @SerializedName("version")
    public String version;

}
