/*
 * Stand-in for the country code picker library's CountryCode
 * (com.bingerz.android:countrycodepicker): the real one can't be had here (no registry serves
 * it). A region and its calling code, returned by CountryCodeActivity.
 */
package com.bingerz.android.countrycodepicker;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryCode implements Parcelable {

    public String mNameEn;

    public String mRegionCode;

    public int mCountryCode;

    public CountryCode(String en, String region, int country) {
        mNameEn = en;
        mRegionCode = region;
        mCountryCode = country;
    }

    public String getCountryCodeStr() {
        return "+" + mCountryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNameEn);
        dest.writeString(mRegionCode);
        dest.writeInt(mCountryCode);
    }

    public static final Creator<CountryCode> CREATOR = new Creator<CountryCode>() {
        @Override
        public CountryCode createFromParcel(Parcel source) {
            return new CountryCode(source.readString(), source.readString(), source.readInt());
        }

        @Override
        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }
    };
}
