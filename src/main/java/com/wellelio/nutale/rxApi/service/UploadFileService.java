/*
 * Declares one multipart upload that sends a fileType text part and the file part when the
 * Observable is subscribed.
 */
package com.wellelio.nutale.rxApi.service;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadFileService {
    @Multipart
    @POST("api/v2/file/secure/upload")
    Observable<String> uploadFile(@Part("fileType") String fileType, @Part MultipartBody.Part filePart);
}
