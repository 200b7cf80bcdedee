/*
 * Login payload with snake-case field names that become the JSON keys.
 */
package com.wellelio.nutale.rxApi.model;

import com.wellelio.nutale.util.PhoneUtils;

public class LoginRequestBody {
    public final String country_code;
    public final String phone_number;
    public final String password;

    private LoginRequestBody(String countryCode, String phoneNumber, String password) {
        country_code = countryCode;
        phone_number = phoneNumber;
        this.password = password;
    }

    /**
     * The country code has its plus sign stripped through PhoneUtils before it is stored; the
     * phone number and password pass through unchanged.
     */
    public static LoginRequestBody createWithMobile(String countryCode, String phoneNumber, String password) {
        return new LoginRequestBody(PhoneUtils.stripPlusSign(countryCode), phoneNumber, password);
    }

}
