/*
 * Registration payload holding the country code, phone number, captcha and password under
 * snake-case keys.
 */
package com.wellelio.nutale.rxApi.model;

import com.wellelio.nutale.util.PhoneUtils;

public class RegisterRequestBody {
    public final String country_code;
    public final String phone_number;
    public final String captcha;
    public final String password;

    /**
     * Only the country code is normalised, by stripping its plus sign through PhoneUtils. The
     * other values are stored as given.
     */
    public static RegisterRequestBody createWithMobile(String countryCode, String phoneNo, String captcha, String password) {
        return new RegisterRequestBody(PhoneUtils.stripPlusSign(countryCode), phoneNo, captcha, password);
    }

    private RegisterRequestBody(String countryCode, String phoneNo, String captcha, String password) {
        country_code = countryCode;
        phone_number = phoneNo;
        this.captcha = captcha;
        this.password = password;
    }
}
