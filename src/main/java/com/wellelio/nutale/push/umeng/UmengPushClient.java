/*
 * Drives the Umeng push agent: register obtains the shared PushAgent and keeps it for later enable
 * or disable calls. It also sends the token to PushManager on success and routes messages to
 * UmengPushIntentService. setPushEnabled depends on register having run first, because pushAgent
 * is only assigned there.
 */
package com.wellelio.nutale.push.umeng;

import android.content.Context;
import android.os.Handler;

import com.wellelio.nutale.push.PushClient;
import com.wellelio.nutale.push.PushManager;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import timber.log.Timber;

public class UmengPushClient extends PushClient {

    private PushAgent pushAgent;

    public UmengPushClient() {
        pushAgent = null;
    }

    @Override
    public void register(Context context) {
        PushAgent agent = PushAgent.getInstance(context);
        pushAgent = agent;

        agent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                Timber.d("umeng push register success token=%s", token);
                PushManager.getInstance().onToken(token);
            }

            @Override
            public void onFailure(String s, String message) {
                Timber.e("umeng push register failure %s %s", s, message);
            }
        });

        // Messages from the agent are delivered to UmengPushIntentService, which forwards them to
        // PushManager.
        agent.setPushIntentServiceClass(UmengPushIntentService.class);
    }

    @Override
    public void setPushEnabled(Context context, boolean isEnable) {
        // The enable or disable call is posted to the main looper, so it runs there whatever
        // thread calls this; its results are only logged.
        Handler handler = new Handler(context.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isEnable) {
                    pushAgent.enable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            Timber.d("umeng push enable success");
                        }

                        @Override
                        public void onFailure(String s, String message) {
                            Timber.e("umeng push enable failure %s %s", s, message);
                        }
                    });
                } else {
                    pushAgent.disable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            Timber.d("umeng push disable success");
                        }

                        @Override
                        public void onFailure(String s, String message) {
                            Timber.e("umeng push disable failure %s %s", s, message);
                        }
                    });
                }
            }
        });

    }
}
