/*
 * Builds and caches one Retrofit proxy per service interface, and parses the server's JSON
 * envelope, whose integer "ret" is 0 on success. createRetrofit reads baseUrl and the stored
 * user's access token only when a service is first built. A token or URL change therefore reaches
 * requests only after clearServices and a fresh getter call. All four getters and clearServices
 * are static synchronized methods, so they share one class-level lock. parseApiError may open a
 * dialog activity as a side effect, for ret 202 or 225, besides returning the error.
 */
package com.wellelio.nutale.rxApi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.wellelio.nutale.NutaleApplication;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.service.AccountService;
import com.wellelio.nutale.rxApi.service.AuthLoginService;
import com.wellelio.nutale.rxApi.service.LocatorService;
import com.wellelio.nutale.rxApi.service.UploadFileService;
import com.wellelio.nutale.ui.DialogBoxForPushActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static final Object lock = new Object();

    public static String productionUrl = "https://track.trackly.example";
    public static String testUrl = "https://qa-track.trackly.example";

    /**
     * Read only inside createRetrofit, so reassigning it affects only services built afterwards.
     */
    public static String baseUrl = productionUrl;

    private static AuthLoginService authLoginService = null;
    private static LocatorService locatorService = null;
    private static AccountService accountService = null;
    private static UploadFileService uploadFileService = null;

    /**
     * Built without authRequired, so login calls carry only the common headers, never an
     * Authorization header.
     */
    public static synchronized AuthLoginService getAuthLoginService() {
        if (authLoginService == null) {
            synchronized (lock) {
                authLoginService = createRetrofit(false).create(AuthLoginService.class);
            }
        }
        return authLoginService;
    }

    public static synchronized LocatorService getLocatorService() {
        if (locatorService == null) {
            synchronized (lock) {
                // The access token is captured here once and reused by every later call until
                // clearServices drops this instance.
                locatorService = createRetrofit(true).create(LocatorService.class);
            }
        }
        return locatorService;
    }

    public static synchronized AccountService getAccountService() {
        if (accountService == null) {
            synchronized (lock) {
                accountService = createRetrofit(true).create(AccountService.class);
            }
        }
        return accountService;
    }

    public static synchronized UploadFileService getUploadFileService() {
        if (uploadFileService == null){
            synchronized (lock){
                uploadFileService = createRetrofit(true).create(UploadFileService.class);
            }
        }
        return uploadFileService;
    }

    /**
     * With authRequired and a stored user, requests get an Authorization header from that user's
     * token. Otherwise, including when no user is stored yet, only the common headers are sent.
     * The header interceptor is added before the logging one, so the BASIC log shows the request
     * after its headers are set.
     */
    private static Retrofit createRetrofit(boolean authRequired) {
        HeaderInterceptor headerInterceptor;
        if (authRequired) {
            User user = UserRepository.getInstance().getUser();
            if (user != null) {
                headerInterceptor = new AuthHeaderInterceptor(user.accessToken);

            } else {
                headerInterceptor = new HeaderInterceptor();
            }
        } else {
            headerInterceptor = new HeaderInterceptor();
        }

        HttpLoggingInterceptor httpLogInterceptor = new HttpLoggingInterceptor();
        httpLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient okHttpClient = createClientBuilder()
                .addInterceptor(headerInterceptor)
                .addInterceptor(httpLogInterceptor)
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                // the main thread, as Retrofit's Android platform does, on any host
                .callbackExecutor(new MainThreadExecutor())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Posts each command to the main looper, so ApiCallback's onSuccess and onError run on the UI
     * thread.
     */
    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }

    private static OkHttpClient.Builder createClientBuilder() {
        return new OkHttpClient.Builder();
    }

    /**
     * Returns a mutable single-entry map, for example newStringMap("id", "7") gives {id=7}.
     */
    public static HashMap<String, String> newStringMap(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static HashMap<String, ArrayList<String>> newListMap(String key, ArrayList<String> value) {
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * The next getter call rebuilds its service, picking up the current user's token and baseUrl.
     */
    public static synchronized void clearServices() {
        authLoginService = null;
        locatorService = null;
        accountService = null;
        uploadFileService = null;
    }

    /**
     * A missing "ret" counts as -1, so {"error":"x"} gives false and {"ret":0} gives true; a body
     * that is not valid JSON also gives false.
     */
    public static boolean isSuccessResponse(String responseBody) {
        try {
            final JSONObject object = new JSONObject(responseBody);
            return object.optInt("ret", -1) == 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null only when "ret" is 0; a missing "ret" yields an ApiError with code -1. Code 202
     * opens dialog type 1, but only when shouldCheckApiError is true. Code 225 is handled
     * independently of that flag: when the app is in the foreground and a "message" object is
     * present, it opens dialog type 2 with its downloadUrl and description. An ApiError carrying
     * the "error" text is returned in every non-zero case.
     */
    public static ApiError parseApiError(String responseBody, boolean shouldCheckApiError) {
        try {
            final JSONObject object = new JSONObject(responseBody);
            final int ret = object.optInt("ret", -1);
            if (ret != 0) {
                String errorMsg = object.optString("error");
                if (shouldCheckApiError && ret == 202) {
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    launchDialogActivity(intent);
                } else if (ret == 225 && !NutaleApplication.appInBackground) {
                    JSONObject msg = object.optJSONObject("message");
                    if (msg != null) {
                        String downloadUrl = msg.optString("downloadUrl");
                        String description = msg.optString("description");
                        Intent intent = new Intent();
                        intent.putExtra("type", 2);
                        intent.putExtra("downloadUrl", downloadUrl);
                        intent.putExtra("description", description);
                        launchDialogActivity(intent);
                    }
                }
                return ApiErrorUtils.createApiError(ret, errorMsg);
            } else {
                return null;
            }
        } catch (JSONException e) {
            // Parse failures are not IOExceptions, so they map to code 2005 with the unknown-error
            // text.
            e.printStackTrace();
            return ApiErrorUtils.createApiErrorFromThrowable(e);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return ApiErrorUtils.createApiErrorFromThrowable(e);
        }
    }

    /**
     * Returns null instead of throwing when the text is not a JSON object.
     */
    public static JSONObject parseJsonObject(String responseBody) {
        try {
            return new JSONObject(responseBody);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * The application context has no activity task, so starting an activity from it requires
     * FLAG_ACTIVITY_NEW_TASK. SINGLE_TOP lets an instance already on top receive the intent
     * instead of a second one being stacked.
     */
    private static void launchDialogActivity(Intent intent) {
        Context context = NutaleApplication.getInstance().getApplicationContext();
        intent.setClass(context, DialogBoxForPushActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

}
