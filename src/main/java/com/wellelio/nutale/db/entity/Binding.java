/*
 * Serializable, Gson-mapped holder of a single url string.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Binding implements Serializable {

    @SerializedName("url")
    public String url;

}
