/*
 * Holds a phone number with its country code and an expiry time, mapped through Gson, and formats
 * the number for display.
 */
package com.wellelio.nutale.db.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Mobile implements Serializable {

    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("phone_number")
    public String phoneNumber;

    @SerializedName("expire_time")
    public long expireTime;

    /**
     * Lets callers fill fields one by one, as UserDaoImpl does when rebuilding a Mobile from
     * cursor columns.
     */
    public Mobile() {
    }

    public Mobile(String code, String number) {
        countryCode = code;
        phoneNumber = number;
    }

    /**
     * Returns "" without a number and the bare number without a country code. Otherwise code "86"
     * and number "12345" give "(+86)12345".
     */
    public String buildString() {
        String temp = "";
        if (TextUtils.isEmpty(phoneNumber)) {
            temp = "";
        } else if (TextUtils.isEmpty(countryCode)) {
            temp = phoneNumber;
        } else {
            temp = String.format("(+%s)%s", countryCode, phoneNumber);
        }

        return temp;
    }

    /**
     * For example, code "86" gives "+86", while a null or empty code gives "".
     */
    public String getFormatCountry() {
        return TextUtils.isEmpty(countryCode) ? "" : ("+" + countryCode);
    }

    @Override
    public String toString() {
        return "Mobile{" +
                "countryCode='" + countryCode + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
