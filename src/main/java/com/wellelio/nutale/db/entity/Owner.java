/*
 * Gson-mapped owner with a name and a list of mobiles, both starting empty when constructed.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Owner implements Serializable {

    @SerializedName("name")
    public String name = "";

    @SerializedName("mobiles")
    public ArrayList<Mobile> mobiles = new ArrayList<>();
}
