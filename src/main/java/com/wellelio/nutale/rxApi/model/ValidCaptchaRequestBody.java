/*
 * Adds the captcha the user entered to the captcha-request fields. The country code, phone number
 * and type go to the parent constructor, and only the captcha is stored here. The static factory
 * forwards all four values unchanged.
 */
package com.wellelio.nutale.rxApi.model;

/**
 * Adds the captcha to the parent's fields.
 */
public class ValidCaptchaRequestBody extends GetCaptchaRequestBody {
    public final String captcha;

    public static ValidCaptchaRequestBody createValidCaptchaRequestBodyWithMobile(String countryCode,
                                                                             String phoneNo, String type, String captcha) {

        return new ValidCaptchaRequestBody(countryCode, phoneNo, type, captcha);
    }

    private ValidCaptchaRequestBody(String countryCode, String phoneNo, String type, String captcha) {
        super(countryCode, phoneNo, type);
        this.captcha = captcha;
    }

}
