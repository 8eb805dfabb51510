/*
 * Runs the SDK's HTTP calls on OkHttp. get and post build a request and pass it to enqueue.
 * enqueue calls onStart, sends the request asynchronously and routes the reply through deliver or
 * fail. postSync blocks and returns the raw body. clientFor supplies the client: either a shared
 * default built with the global interceptor list, or a copy of the caller's client that carries
 * interceptors added for it. resultType finds the callback's type argument by reflection, and
 * parse turns the payload into that type. The interceptor list, the default client and the
 * replacement map are all guarded by the lock on interceptors.
 */
package com.landaRen.support.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaRen.support.utils.LogUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP on OkHttp 3. API replies are the envelope {"retcode":int,"message":str,"data":...}: a
 * retcode other than 0 is a failure, else data is the payload. With original = true the whole body
 * is the payload (static files).
 */
public class OkhttpHelper {

    /**
     * Every POST body goes out with this content type, including postSync's ready-made string.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson gson = new Gson();
    /**
     * In seconds; used for the connect, read and write timeouts alike.
     */
    private static final long DEFAULT_TIMEOUT = 30;

    /**
     * Applies to every client this class builds; one interceptor per class.
     */
    private static final List<Interceptor> interceptors = new ArrayList<>();
    /**
     * Clients given their own interceptors, replaced by a copy that has them.
     */
    private static final Map<OkHttpClient, OkHttpClient> replaced = new WeakHashMap<>();
    /**
     * Built lazily by clientFor. addInterceptor resets it to null so that the next request
     * rebuilds it with the new list.
     */
    private static OkHttpClient client;

    private OkhttpHelper() {
    }

    public static class Builder {
        private long timeout = DEFAULT_TIMEOUT;

        public Builder timeout(long seconds) {
            this.timeout = seconds;
            return this;
        }

        /**
         * Copies the global interceptors at build time. Interceptors added later reach only
         * clients built afterwards, which is why addInterceptor drops the cached default client.
         */
        public OkHttpClient build() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS);
            synchronized (interceptors) {
                builder.interceptors().addAll(interceptors);
            }
            return builder.build();
        }
    }

    /**
     * An interceptor whose class is already listed is ignored even when it is a different
     * instance. Clients built earlier keep the list they had.
     */
    public static void addInterceptor(Interceptor interceptor) {
        synchronized (interceptors) {
            if (hasClass(interceptors, interceptor)) return;
            interceptors.add(interceptor);
            client = null;
        }
    }

    /**
     * Leaves the caller's client untouched and stores a rebuilt copy under it. A later call for
     * the same client starts from that copy, so its interceptors accumulate.
     */
    public static void addInterceptor(OkHttpClient okHttpClient, Interceptor interceptor) {
        synchronized (interceptors) {
            OkHttpClient current = clientFor(okHttpClient);
            if (hasClass(current.interceptors(), interceptor)) return;
            replaced.put(okHttpClient, current.newBuilder().addInterceptor(interceptor).build());
        }
    }

    /**
     * Compares exact runtime classes, so an instance of a subclass counts as a different
     * interceptor.
     */
    private static boolean hasClass(List<Interceptor> list, Interceptor interceptor) {
        for (Interceptor i : list) {
            if (i.getClass() == interceptor.getClass()) return true;
        }
        return false;
    }

    /**
     * Null means the shared default client. Any other client is looked up in replaced and used as
     * given when it has no replacement.
     */
    private static OkHttpClient clientFor(OkHttpClient okHttpClient) {
        synchronized (interceptors) {
            if (okHttpClient == null) {
                if (client == null) client = new Builder().build();
                return client;
            }
            OkHttpClient replacement = replaced.get(okHttpClient);
            return replacement != null ? replacement : okHttpClient;
        }
    }

    public static <T> void get(String url, Map<String, String> params, Callback<T> callback) {
        get(null, url, params, null, callback, false);
    }

    public static <T> void get(String url, Map<String, String> params, Callback<T> callback, boolean original) {
        get(null, url, params, null, callback, original);
    }

    public static <T> void get(String url, Map<String, String> params, Map<String, String> headers, Callback<T> callback) {
        get(null, url, params, headers, callback, false);
    }

    /**
     * An unparsable URL gives onStart, then failure -1, then onComplete, the same order as a real
     * request. Parameters with null values are skipped rather than sent empty.
     */
    public static <T> void get(OkHttpClient okHttpClient, String url, Map<String, String> params,
                               Map<String, String> headers, Callback<T> callback, boolean original) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onStart();
            fail(callback, -1, "bad url " + url);
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build()).get();
        enqueue(clientFor(okHttpClient), request, headers, callback, original);
    }

    /**
     * Sends params as a JSON object body, not as form fields; a null map sends the body null.
     * Always uses the default client. An unparsable URL makes Request.Builder throw
     * IllegalArgumentException, which becomes the same -1 failure as in get.
     */
    public static <T> void post(String url, Map<String, String> params, Map<String, String> headers,
                                Callback<T> callback, boolean original) {
        Request.Builder request;
        try {
            request = new Request.Builder().url(url).post(RequestBody.create(JSON, gson.toJson(params)));
        } catch (IllegalArgumentException e) {
            callback.onStart();
            fail(callback, -1, "bad url " + url);
            return;
        }
        enqueue(clientFor(null), request, headers, callback, original);
    }

    /**
     * Posts body as JSON on the calling thread; answers the reply's body, or "" when the request
     * fails.
     */
    public static String postSync(String url, String body, Map<String, String> headers) {
        // A non-2xx status, a missing body, an I/O error and a bad URL all yield the same "" as an
        // empty reply.
        try {
            Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(JSON, body));
            addHeaders(request, headers);
            // try-with-resources closes the response on every path.
            try (Response response = clientFor(null).newCall(request.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    LogUtils.d("postSync " + url + " failed: " + response.code());
                    return "";
                }
                return response.body().string();
            }
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.d("postSync " + url + " failed", e);
            return "";
        }
    }

    /**
     * header() replaces any earlier value under the same name. Entries with null values are
     * skipped.
     */
    private static void addHeaders(Request.Builder request, Map<String, String> headers) {
        if (headers == null) return;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getValue() != null) request.header(entry.getKey(), entry.getValue());
        }
    }

    private static <T> void enqueue(OkHttpClient okHttpClient, Request.Builder request, Map<String, String> headers,
                                    final Callback<T> callback, final boolean original) {
        addHeaders(request, headers);
        // onStart runs on the caller's thread before the call is queued. The later callbacks run
        // on OkHttp's dispatcher thread.
        callback.onStart();
        okHttpClient.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d("request " + call.request().url() + " failed", e);
                fail(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The body is read before the status check so that finally can close the
                    // response on every path. A non-2xx reply's body is read and then dropped.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    fail(callback, -1, String.valueOf(e.getMessage()));
                    return;
                } finally {
                    response.close();
                }
                // HTTP errors report the real status code and message, such as 404, instead of -1.
                if (!response.isSuccessful()) {
                    fail(callback, response.code(), response.message());
                    return;
                }
                deliver(callback, body, original);
            }
        });
    }

    private static <T> void deliver(Callback<T> callback, String body, boolean original) {
        T result;
        try {
            // A RuntimeException from parsing, from a missing or non-numeric retcode, or from Gson
            // becomes failure -1 "bad response". onSuccess is called outside the try, so an
            // exception thrown by the callback itself is not reported this way. For example,
            // {"retcode":1001,"message":null} gives onFailure(1001, "").
            JsonElement payload = JsonParser.parseString(body);
            if (!original) {
                JsonObject envelope = payload.getAsJsonObject();
                int retcode = envelope.get("retcode").getAsInt();
                if (retcode != 0) {
                    JsonElement message = envelope.get("message");
                    fail(callback, retcode, message == null || message.isJsonNull() ? "" : message.getAsString());
                    return;
                }
                // A reply with no data, such as {"retcode":0}, delivers null to onSuccess.
                payload = envelope.has("data") ? envelope.get("data") : JsonNull.INSTANCE;
            }
            result = parse(callback, payload);
        } catch (RuntimeException e) {
            LogUtils.d("bad response: " + body, e);
            fail(callback, -1, "bad response");
            return;
        }
        callback.onSuccess(result);
        callback.onComplete();
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(Callback<T> callback, JsonElement payload) {
        if (payload.isJsonNull()) return null;
        Type type = resultType(callback.getClass());
        // Object and String callbacks get the payload written back out as JSON text. A data of
        // "abc" arrives with its quotes, and the number 5 arrives as "5".
        if (type == Object.class || type == String.class) {
            return (T) payload.toString();
        }
        // Every other type is read by Gson, including a generic type such as List<String> that
        // resultType returns whole.
        return gson.fromJson(payload, type);
    }

    /**
     * Every failure path goes through here, so each onFailure is followed by onComplete.
     */
    private static <T> void fail(Callback<T> callback, int code, String msg) {
        callback.onFailure(code, msg);
        callback.onComplete();
    }

    /**
     * The type argument the callback's class gives Callback or SimpleCallback; Object when none
     * is given.
     */
    private static Type resultType(Class<?> clazz) {
        // Walks up from the callback's class, checking the generic superclass and interfaces at
        // each level. An anonymous Callback<List<String>> yields List<String>. A type-variable
        // argument, as in a generic class declared as implementing Callback<T>, falls back to
        // Object, which parse delivers as JSON text.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Type> supers = new ArrayList<>();
            supers.add(c.getGenericSuperclass());
            for (Type t : c.getGenericInterfaces()) supers.add(t);
            for (Type t : supers) {
                if (t instanceof ParameterizedType) {
                    ParameterizedType p = (ParameterizedType) t;
                    if (p.getRawType() == Callback.class || p.getRawType() == SimpleCallback.class) {
                        Type arg = p.getActualTypeArguments()[0];
                        return arg instanceof Class || arg instanceof ParameterizedType ? arg : Object.class;
                    }
                }
            }
        }
        return Object.class;
    }
}
