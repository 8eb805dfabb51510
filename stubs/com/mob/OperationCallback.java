/*
 * Stand-in for MobSDK's result callback (not on Maven Central): one answer, success or failure.
 */
package com.mob;

public abstract class OperationCallback<T> {
    public abstract void onComplete(T data);

    public abstract void onFailure(Throwable t);
}
