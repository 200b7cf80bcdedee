/*
 * Stand-in for the Huawei HMS 2.x SDK's ResultCallback (com.huawei.hms.support.api.client): the
 * real SDK can't be had here. Told the result of a PendingResult.
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {

    void onResult(R result);
}
