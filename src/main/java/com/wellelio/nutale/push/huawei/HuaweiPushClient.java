/*
 * Connects to Huawei Mobile Services with the push API and requests a token once connected;
 * switching normal messages on or off goes through the same connection. register must run before
 * the other calls, since apiClient is null until then and both requestToken and setPushEnabled
 * skip their work on null. When the client is not connected, both methods start a connection and
 * return without making their request.
 */
package com.wellelio.nutale.push.huawei;

import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.wellelio.nutale.push.PushClient;

import timber.log.Timber;

public class HuaweiPushClient extends PushClient {

    private HuaweiApiClient apiClient;

    public HuaweiPushClient() {
        apiClient = null;
    }

    @Override
    public void register(Context context) {
        apiClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        Timber.d("huawei push register success");
                        // Each successful connection, including one started by requestToken or
                        // setPushEnabled, triggers a token request.
                        requestToken();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        // Reconnects after a suspension; onConnected then requests the token
                        // again.
                        if (null != apiClient) {
                            apiClient.connect();
                        }
                    }
                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Timber.e("huawei push register failure %s", result.getErrorCode());
                    }
                })
                .build();

        apiClient.connect();
    }

    private void requestToken() {
        if (null != apiClient) {
            if (!apiClient.isConnected()) {
                apiClient.connect();
                return;
            }
            // The result is only logged here; PushManager gets Huawei tokens through
            // HuaweiPushReceiver.onToken.
            HuaweiPush.HuaweiPushApi.getToken(apiClient).setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult tokenResult) {
                    logResult(tokenResult);
                }

                public void logResult(TokenResult tokenResult) {
                    Timber.d("getHWPushTokenAsyn:" + tokenResult.toString());
                }
            });
        }
    }

    @Override
    public void setPushEnabled(Context context, boolean enable) {
        if (null != apiClient) {
            if (!apiClient.isConnected()) {
                // The enable value is not kept: after this connect, the caller must call again for
                // it to take effect.
                apiClient.connect();
                return;
            }

            HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(this.apiClient, enable);
        }
    }
}
