package com.torvinor.support.basewebview;

import android.os.Binder;

/**
 * Carries an object to an activity of this process in a Bundle (putBinder/getBinder).
 */
public class ObjectWrapperForBinder extends Binder {
    private final Object data;

    public ObjectWrapperForBinder(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
