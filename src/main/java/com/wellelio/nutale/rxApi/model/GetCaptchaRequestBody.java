package com.wellelio.nutale.rxApi.model;

import com.wellelio.nutale.util.PhoneUtils;

public class GetCaptchaRequestBody {
    public final String country_code;
    public final String phone_number;
    public final String type;

    public static GetCaptchaRequestBody createGetCaptchaRequestBodyWithMobile(String countryCode, String phoneNo, String type) {
        return new GetCaptchaRequestBody(countryCode, phoneNo, type);
    }

    protected GetCaptchaRequestBody(String countryCode, String phoneNo, String type) {
        country_code = PhoneUtils.stripPlusSign(countryCode);
        phone_number = phoneNo;
        this.type = type;
    }
}
