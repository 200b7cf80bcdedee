/*
 * Stand-in for the Huawei HMS 2.x SDK's ConnectionResult (com.huawei.hms.api): the real SDK can't
 * be had here. The error of a failed connection.
 */
package com.huawei.hms.api;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
