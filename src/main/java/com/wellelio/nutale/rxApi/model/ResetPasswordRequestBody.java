/*
 * Password-reset payload; the constructor strips the plus sign from the country code and stores
 * the phone number, captcha and new password unchanged.
 */
package com.wellelio.nutale.rxApi.model;

import com.wellelio.nutale.util.PhoneUtils;

public class ResetPasswordRequestBody {
    public final String country_code;
    public final String phone_number;
    public final String captcha;
    public final String password;

    public ResetPasswordRequestBody(String countryCode, String phoneNo, String newCaptcha, String newPassword) {
        country_code = PhoneUtils.stripPlusSign(countryCode);
        phone_number = phoneNo;
        captcha = newCaptcha;
        password = newPassword;
    }
}
