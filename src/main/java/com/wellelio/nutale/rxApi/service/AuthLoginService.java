/*
 * Declares Retrofit endpoints for signing in and signing up: captcha request and check, mobile
 * login and registration, password reset, profile fetch, banners and a version query. Login,
 * registration and the profile fetch return Observables that send their request on subscription.
 * The rest return Calls that run when executed or enqueued.
 */
package com.wellelio.nutale.rxApi.service;

import com.wellelio.nutale.rxApi.model.GetCaptchaRequestBody;
import com.wellelio.nutale.rxApi.model.LoginRequestBody;
import com.wellelio.nutale.rxApi.model.RegisterRequestBody;
import com.wellelio.nutale.rxApi.model.ResetPasswordRequestBody;
import com.wellelio.nutale.rxApi.model.ValidCaptchaRequestBody;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthLoginService {
    // 获取banner
    @GET("/api/v1/materials")
    Call<String> getBanners(@Query("type") String type);

    /**
     * Retrofit sends the token in the Authorization header exactly as passed, so the caller must
     * add any scheme prefix the server expects.
     */
    @GET("api/v1/user/profile")
    Observable<String> getUser(@Header("Authorization") String token);

    @POST("api/v1/user/login/mobile")
    Observable<String> login(@Body LoginRequestBody body);

    @POST("api/v1/user/register/mobile")
    Observable<String> register(@Body RegisterRequestBody body);

    @POST("api/v1/captcha/captcha")
    Call<String> getCaptcha(@Body GetCaptchaRequestBody body);

    @POST("api/v2/captcha/validCaptcha")
    Call<String> validCaptcha(@Body ValidCaptchaRequestBody body);

    @POST("api/v2/user/resetPassword")
    Call<String> resetPassword(@Body ResetPasswordRequestBody body);

    @POST("api/v1/android/version")
    Call<String> version();

}
