/*
 * Declares Retrofit endpoints for account changes: password, profile, user details and logout.
 * Three return a Call, which sends its request only when executed or enqueued. modifyUser returns
 * an RxJava Observable, which sends its request when subscribed.
 */
package com.wellelio.nutale.rxApi.service;

import com.wellelio.nutale.rxApi.model.ModifyPasswordRequestBody;
import com.wellelio.nutale.rxApi.model.ModifyProfileRequestBody;
import com.wellelio.nutale.rxApi.model.ModifyUserRequestBody;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AccountService {
    @PUT("/api/v1/user/password/modify")
    Call<String> modifyPassword(@Body ModifyPasswordRequestBody body);

    @POST("api/v1/user/logout")
    Call<String> logout();

    @POST("api/v1/ios/secure/profile/modify")
    Call<String> modifyProfile(@Body ModifyProfileRequestBody body);

    @PUT("api/v1/user")
    Observable<String> modifyUser(@Body ModifyUserRequestBody body);

}
