/*
 * Gson-mapped contact with a uuid, a name, an avatar URL and an optional alias.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Friend implements Serializable {

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar_url")
    public String avatarUrl;

    @SerializedName("alias")
    public String alias;

    /**
     * Uses alias whenever it is non-null, even when it is an empty string.
     */
    public String getName() {
        return alias == null ? name : alias;
    }
}
