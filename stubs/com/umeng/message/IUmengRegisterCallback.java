/*
 * Stand-in for the Umeng push SDK's IUmengRegisterCallback (com.umeng.message): the real SDK can't
 * be had here. Told the device token once PushAgent.register is done.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
