/*
 * Handles each Umeng message: parses the JSON from the "body" extra into a UMessage, reports it to
 * UTrack as clicked, and forwards its custom field to PushManager.
 */
package com.wellelio.nutale.push.umeng;

import android.content.Context;
import android.content.Intent;

import com.wellelio.nutale.push.PushManager;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengPushIntentService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String body = intent.getStringExtra("body");
            JSONObject object = new JSONObject(body);
            UMessage msg = new UMessage(object);
            UTrack.getInstance(context).trackMsgClick(msg);
            Timber.d("Umeng message=%s custom=%s",body,msg.custom);

            PushManager.getInstance().notifyMessage(context,msg.custom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
