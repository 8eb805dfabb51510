/*
 * Stand-in plumbing: sends every request for an ".example" host (the hosts the SDK names) to the
 * server stand-in on this machine instead, keeping path and query, and tells the stand-in the
 * host that was asked for in the header X-Original-Host. The example and the tests add it with
 * the SDK's public OkhttpHelper.addInterceptor.
 */
package standin.server;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RedirectInterceptor implements Interceptor {
    private final int port;

    public RedirectInterceptor(int port) {
        this.port = port;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (!url.host().endsWith(".example")) {
            return chain.proceed(request);
        }
        HttpUrl local = url.newBuilder().scheme("http").host("127.0.0.1").port(port).build();
        return chain.proceed(request.newBuilder().url(local).header("X-Original-Host", url.host()).build());
    }
}
