/*
 * Gson-mapped holder for a single status value from JSON.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Sleeping implements Serializable {
    @SerializedName("status")
    public int status;
}
