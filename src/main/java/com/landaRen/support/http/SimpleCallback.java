/*
 * Passes results to subclasses on the main thread. onSuccess and onFailure post to one shared
 * main-looper Handler, which then calls onUiSuccess or onUiFailure. onStart and onComplete do
 * nothing and stay on the caller's thread.
 */
package com.landaRen.support.http;

import android.os.Handler;
import android.os.Looper;

/**
 * A Callback whose results are handed to the main thread.
 */
public abstract class SimpleCallback<T> implements Callback<T> {

    /**
     * There is one Handler for all instances, and it is bound to the main looper whichever thread
     * loads the class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUiSuccess(result);
            }
        });
    }

    @Override
    public void onFailure(final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUiFailure(code, msg);
            }
        });
    }

    @Override
    public void onComplete() {
    }

    public abstract void onUiSuccess(T entity);

    public abstract void onUiFailure(int code, String msg);
}
