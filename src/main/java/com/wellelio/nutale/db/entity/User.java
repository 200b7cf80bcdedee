/*
 * Gson-mapped account record whose country code and phone number live inside a nested Mobile. The
 * getters return "" when mobile is null or the value is empty, so callers never get null from
 * them. The setters create the Mobile on first use, so country and number can be set in either
 * order without losing the other. id has no @SerializedName, so Gson maps it under its own field
 * name.
 */
package com.wellelio.nutale.db.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    public int id;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar_url")
    public String avatarUrl;

    @SerializedName("mobile")
    public Mobile mobile;

    @SerializedName("login_name")
    public String loginName;

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("update_time")
    public long updateTime;

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", mobile=" + mobile +
                ", loginName='" + loginName + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }

    /**
     * Null mobile, or an empty or null countryCode, gives "".
     */
    public String getCountry() {
        return mobile == null || TextUtils.isEmpty(mobile.countryCode) ? "" : mobile.countryCode;
    }

    /**
     * Creates mobile when absent, so a later setPhoneNumber writes into this same object.
     */
    public void setCountry(String country) {
        if (mobile == null) {
            mobile = new Mobile();
        }
        mobile.countryCode = country;
    }

    /**
     * Same rule as getCountry: null mobile or an empty number gives "".
     */
    public String getPhoneNumber() {
        return mobile == null || TextUtils.isEmpty(mobile.phoneNumber) ? "" : mobile.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        if (mobile == null) {
            mobile = new Mobile();
        }
        mobile.phoneNumber = phoneNumber;
    }
}
