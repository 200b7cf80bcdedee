/*
 * Builds the push client that matches the device's push type number, as chosen by PushPlatform.
 */
package com.wellelio.nutale.push;

import com.wellelio.nutale.push.huawei.HuaweiPushClient;
import com.wellelio.nutale.push.umeng.UmengPushClient;
import com.wellelio.nutale.push.xiaomi.XiaomiPushClient;

public class PushClientFactory {

    public PushClient createClient() throws InvalidPushClientType {
        PushClient client;
        int clientType = PushPlatform.getPushClientType();
        switch (clientType) {
            case 4:
                client = new UmengPushClient();
                break;
            case 5:
                client = new XiaomiPushClient();
                break;
            case 7:
                client = new HuaweiPushClient();
                break;


            // PushPlatform.getPushClientType returns only 4, 5 or 7, so this throw happens only if
            // the numbers here and there fall out of step; PushManager then runs without a client.
            default:
                throw new InvalidPushClientType(clientType);
        }


        return client;
    }
}
