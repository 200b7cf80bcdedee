/*
 * Stand-in for the Umeng push SDK's IUmengCallback (com.umeng.message): the real SDK can't be had
 * here. Told the outcome of PushAgent.enable/disable.
 */
package com.umeng.message;

public interface IUmengCallback {

    void onSuccess();

    void onFailure(String code, String message);
}
