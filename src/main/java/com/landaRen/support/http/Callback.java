package com.landaRen.support.http;

/**
 * The result of an OkhttpHelper request. T is the type the payload is read as; for Object or
 * String the payload's JSON text is delivered. onComplete follows onSuccess or onFailure.
 */
public interface Callback<T> {
    void onStart();

    void onSuccess(T result);

    void onFailure(int code, String msg);

    void onComplete();
}
