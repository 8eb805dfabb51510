package com.landaRen.support.http;

import okhttp3.Interceptor;

public class HttpUtils {

    private HttpUtils() {
    }

    /**
     * Adds to the same global list as OkhttpHelper.addInterceptor.
     */
    public static void addInterceptor(Interceptor interceptor) {
        OkhttpHelper.addInterceptor(interceptor);
    }
}
