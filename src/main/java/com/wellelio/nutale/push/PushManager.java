/*
 * Process-wide singleton that links the chosen push backend to the app: it registers the backend,
 * turns incoming tokens and enable flags into LiveData values, and reacts to each value. Tokens
 * and flags from any caller are posted through MessageHandler, so LiveData.setValue runs on the
 * handler's looper thread. Observers then upload the token to the account profile or switch the
 * backend on or off. init must be called once to register and attach observers; tokenPending
 * records a failed upload so retryUploadToken can resend the last token later.
 */
package com.wellelio.nutale.push;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellelio.nutale.NutaleApplication;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.model.ModifyProfileRequestBody;
import com.wellelio.nutale.service.NutaleService;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class PushManager {

    private static PushManager instance;
    private static final Object LOCK = new Object();

    private MutableLiveData<String> tokenData;
    private MutableLiveData<Boolean> enableData;
    // true when the last token upload failed and should be retried
    private boolean tokenPending;
    /**
     * Created in the constructor with no looper argument, so it binds to the looper of the thread
     * that first calls getInstance; that thread must have a looper, and it must be the main thread
     * for setValue to be allowed.
     */
    private final MessageHandler handler;

    /**
     * Stays null when the factory throws; registerPush and enablePush then do nothing.
     */
    private PushClient client;

    private PushManager() {
        tokenData = new MutableLiveData<>();
        enableData = new MutableLiveData<>();
        tokenPending = false;
        handler = new MessageHandler(this);

        PushClientFactory factory = new PushClientFactory();
        try {
            client = factory.createClient();
        } catch (InvalidPushClientType invalidPushClientType) {
            Timber.e(invalidPushClientType.getErrorMessage());
        }
    }

    /**
     * Runs on the handler thread; what 1 carries "push_token" and what 2 carries "push_enable",
     * matching the keys set in onToken and sendPushEnabled.
     */
    private void dispatchMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            // new push token
            case 1: {
                String token = data.getString("push_token");
                tokenData.setValue(token);

                break;
            }
            // push enable state changed
            case 2: {
                boolean isEnable = data.getBoolean("push_enable");

                enableData.setValue(isEnable);
                break;
            }

            default:
                break;
        }
    }


    public static synchronized PushManager getInstance() {
        if (null == instance) {
            synchronized (LOCK) {
                if (null == instance) {
                    instance = new PushManager();
                }
            }
        }

        return instance;
    }

    /**
     * Registers first, then attaches observers; a token that lands in tokenData before its
     * observer is attached is still delivered, since LiveData hands its latest value to a new
     * observer. Calling init twice adds a second observer to each LiveData, so each change would
     * be handled twice.
     */
    public void init(Context context) {
        registerPush(context);

        observeToken();

        observeEnable();
    }

    /**
     * Callable from SDK callbacks on any thread: only the message is built here, and the value is
     * set later in dispatchMessage.
     */
    public void onToken(String token) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.getData().putString("push_token", token);
        handler.sendMessage(msg);
    }

    private void observeToken() {
        if (null == tokenData) {
            return;
        }

        // Fires on every setValue, even for an unchanged token, so a repeated token is uploaded
        // again.
        tokenData.observeForever(new Observer<String>() {
            @Override
            public void onChanged(String token) {
                uploadToken(token);
            }
        });
    }

    public void setTokenPending(boolean pending) {
        tokenPending = pending;
    }

    /**
     * Resends the latest token only after a failed upload; if no token has arrived, getValue is
     * null, modifyPushProfile returns early and tokenPending stays true.
     */
    public void retryUploadToken() {
        if (tokenPending) {
            uploadToken(tokenData.getValue());
        }
    }

    public void sendPushEnabled(boolean isEnable) {
        Timber.d("push set push enable value " + isEnable);

        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.getData().putBoolean("push_enable", isEnable);

        handler.sendMessage(msg);
    }

    private void observeEnable() {
        if (null == enableData) {
            return;
        }

        enableData.observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isEnable) {
                // The null check guards the unboxing into enablePush's boolean parameter.
                if (null == isEnable) {
                    Timber.e("To enbale push service fail, isEnable is null");
                    return;
                }

                // Uses the application instance as context instead of the context passed to init.
                enablePush(NutaleApplication.getInstance(), isEnable);
            }
        });
    }

    private void registerPush(Context context) {
        if (null == context) {
            Timber.e("To register push service fail, context is null");
            return;
        }

        if (null != client) {
            client.register(context);
        }
    }

    private void enablePush(Context context, boolean enable) {
        if (null == context) {
            Timber.e("To enable push service fail, context is null");
            return;
        }

        if (null != client) {
            client.setPushEnabled(context, enable);
        }
    }

    /**
     * Hands the message text to NutaleService under the "message" extra with the push-message
     * action; the Huawei, Umeng and Xiaomi receivers all pass incoming pushes through here.
     */
    public void notifyMessage(Context context, String message) {
        Intent intent = new Intent();
        intent.setClass(context, NutaleService.class);
        intent.setAction("com.wellelio.nutale.action.push.message");
        intent.putExtra("message", message);

        context.startService(intent);
    }

    private void uploadToken(String token) {
        // The platform sent is the same number the factory used, e.g. "5" on a Xiaomi device.
        modifyPushProfile(token, String.valueOf(PushPlatform.getPushClientType()));
    }

    private void modifyPushProfile(String token, String platform) {
        // Null or empty tokens, such as a Xiaomi result without arguments, are dropped here
        // without touching tokenPending.
        if (TextUtils.isEmpty(token)) {
            Timber.e("reqModifyProfile params is null");
            return;
        }

        ModifyProfileRequestBody body = ModifyProfileRequestBody.createModifyProfileRequestBody(token, platform);
        // The callbacks set tokenPending so that retryUploadToken resends only after a failure.
        ApiClient.getAccountService().modifyProfile(body).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(String response) {
                tokenPending = false;
            }

            @Override
            public void onError(ApiError error) {
                tokenPending = true;
            }

            // An upload before login is answered 202 (no user): it is retried after login, not
            // taken for an expired session.
            @Override
            public boolean shouldCheckApiError() {
                return false;
            }

        });
    }

    /**
     * Holds the manager weakly so the handler itself does not keep it alive; the static instance
     * field keeps it reachable in any case.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<PushManager> managerRef;

        private MessageHandler(PushManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PushManager manager = managerRef.get();
            if (null != manager) {
                manager.dispatchMessage(msg);

            }
        }
    }

}
