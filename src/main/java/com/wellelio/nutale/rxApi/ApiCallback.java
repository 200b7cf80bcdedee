/*
 * Turns Retrofit's string callback into a success/error pair. A delivered body goes through
 * ApiClient.parseApiError, and a null result means success. A transport failure is logged and
 * turned into an ApiError by ApiErrorUtils.
 */
package com.wellelio.nutale.rxApi;

import com.wellelio.nutale.rxApi.model.ApiError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback implements Callback<String> {

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        ApiError apiError = ApiClient.parseApiError(response.body(), shouldCheckApiError());
        if (apiError== null) {
            onSuccess(response.body());
        } else {
            onError(apiError);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        t.printStackTrace();
        onError(ApiErrorUtils.createApiErrorFromThrowable(t));
    }

    /**
     * Subclasses return false to skip the dialog that parseApiError opens for ret 202; the error
     * is still reported through onError.
     */
    public boolean shouldCheckApiError() {
        return true;
    }

    public abstract void onSuccess(String responseBody);
    public abstract void onError(ApiError apiError);
}
