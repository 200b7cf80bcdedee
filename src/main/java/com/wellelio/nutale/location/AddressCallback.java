/*
 * Receives a resolved LocationInfo with code 0, or null with -1.
 */
package com.wellelio.nutale.location;

/**
 * 地址解析回调接口
 */
public interface AddressCallback {

    void onAddressResolved(LocationInfo locationInfo, int code);

}
