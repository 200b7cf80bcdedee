/*
 * Stand-in for the Umeng push SDK's UMessage (com.umeng.message.entity): the real SDK can't be had
 * here. Read from the message JSON as Umeng sends it: the app's payload is "custom" inside the
 * "body" object, e.g. {"msg_id":"1","display_type":"custom","body":{"custom":"..."}}.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public String custom;

    /**
     * Only custom is read; Umeng's UMessage also fills msg_id, display_type, title, text and its
     * extra map from the same JSON.
     */
    public UMessage(JSONObject json) throws JSONException {
        custom = json.getJSONObject("body").optString("custom");
    }
}
