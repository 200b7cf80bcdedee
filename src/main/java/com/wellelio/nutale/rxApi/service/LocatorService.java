/*
 * Declares Retrofit endpoints for tracker devices that are addressed by uuid. They cover listing,
 * binding by QR code or serial, editing, deleting, sharing, remote commands (beep, shutdown,
 * locate), track and location history, and notices. getLocators and getLocationRecord return
 * Observables started on subscription; the others return Calls run by execute or enqueue. Every
 * path here begins with a slash, so Retrofit resolves it from the host root, not under any path in
 * the base URL.
 */
package com.wellelio.nutale.rxApi.service;

import com.wellelio.nutale.rxApi.model.ModifyLocatorRequestBody;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LocatorService {
    @GET("/api/v2/locators")
    Observable<String> getLocators();

    /**
     * The map becomes the request body through the configured converter, so the caller chooses the
     * keys; no fields are fixed here.
     */
    @POST("/api/v1/locators/qrcode")
    Call<String> scanQRCode(@Body HashMap<String, String> requestBody);

    @POST("/api/v1/locators/imei")
    Call<String> bindFromSN(@Body HashMap<String, String> requestBody);

    @GET("/api/v1/locators/bill/{uuid}")
    Call<String> chargesLocator(@Path("uuid") String locatorUuid);

    /**
     * Overloaded with the next method: this one sends the avatar as a multipart part to the avatar
     * path, and the other sends field changes as a body to the plain locator path.
     */
    @Multipart
    @PUT("/api/v2/locators/avatar/{uuid}")
    Call<String> modifyLocator(@Path("uuid") String locatorUuid, @Part MultipartBody.Part body);

    @PUT("/api/v2/locators/{uuid}")
    Call<String> modifyLocator(@Path("uuid") String locatorUuid, @Body ModifyLocatorRequestBody body);

    /**
     * endTime is a long here, while getLocationRecord takes int start and end times.
     */
    @GET("/api/v1/track/{uuid}")
    Call<String> getTravelRecord(@Path("uuid") String locatorUuid, @Query("end_time") long endTime);

    @GET("/api/v1/locators/{uuid}/locations")
    Observable<String> getLocationRecord(@Path("uuid") String locatorUuid, @Query("start_time") int startTime, @Query("end_time") int endTime);

    @DELETE("/api/v1/locators/{uuid}")
    Call<String> deleteLocator(@Path("uuid") String locatorUuid);

    @GET("/api/v2/notices/list")
    Call<String> getNotices(@Query("locator_uuid") String locatorUuid, @Query("end_time") long endTime);

    @PUT("/api/v1/locators/{user_uuid}")
    Call<String> updateShareUser(@Path("user_uuid") String locatorUuid, @Body HashMap<String, String> requestBody);

    @GET("/api/v1/locators/{uuid}/share")
    Call<String> getShareUsers(@Path("uuid") String locatorUuid);

    @DELETE("/api/v1/locators/{uuid}")
    Call<String> deleteShareUser(@Path("uuid") String locatorUuid);

    @POST("/api/v1/locators/{uuid}/beep")
    Call<String> callLocator(@Path("uuid") String locatorUuid);

    @POST("/api/v1/locators/{uuid}/shutdown")
    Call<String> shutdownLocator(@Path("uuid") String locatorUuid);

    @POST("/api/v1/locators/{uuid}/location")
    Call<String> requestLocation(@Path("uuid") String locatorUuid);

    @GET("/api/v1/locators/{uuid}")
    Call<String> queryLocator(@Path("uuid") String locatorUuid);

    /**
     * Both notice methods take a map of lists, so several notices can be marked read or deleted in
     * one request; reading uses PUT and deleting uses POST.
     */
    @PUT("/api/v2/notices/read")
    Call<String> readNotices(@Body HashMap<String, ArrayList<String>> body);

    @POST("/api/v2/notices/delete")
    Call<String> deleteNotices(@Body HashMap<String, ArrayList<String>> body);
}
