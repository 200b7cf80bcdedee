/*
 * Generic envelope for server replies: ret status code, hmac, error text and payload typed as T.
 */
package com.wellelio.nutale.rxApi.model;

public class ApiResponse<T> {
    public int ret;
    public String hmac;
    public String error;
    public T data;

    public ApiResponse() {
    }
}
