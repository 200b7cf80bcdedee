/*
 * Silence setting: JSON key "switch" maps to silenceOpen, beside the list of periods.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SilenceTime implements Serializable {

    @SerializedName("switch")
    public int silenceOpen;

    @SerializedName("sleep_times")
    public ArrayList<Silence> silences;
}
