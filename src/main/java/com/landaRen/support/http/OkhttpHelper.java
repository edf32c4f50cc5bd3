/*
 * Sends JSON POST and GET requests through one shared OkHttp client and turns each outcome into
 * Callback calls on the main thread and IOkhttpErrorListener reports. A request is built by
 * newRequest and then passed to enqueue, which posts onStart and runs the call on OkHttp's
 * threads. In onResponse, a non-2xx status fails by its status, and a 2xx body goes to deliver
 * when there is a callback; deliver reads retcode, message and data. Transport failures and
 * requests that cannot be built get negative NetworkErrCode codes with texts from S. postSync is
 * the blocking path and only logs.
 */
package com.landaRen.support.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaRen.support.constants.S;
import com.landaRen.support.utils.LogUtils;
import com.torvinor.support.constants.NetworkErrCode;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's API requests. Bodies are JSON; replies are {"retcode", "message", "data"}, where
 * retcode 0 means success. Callbacks run on the main thread.
 */
public class OkhttpHelper {

    /**
     * Seconds, used for the shared client's connect, read and write timeouts.
     */
    private static final long TIME_OUT = 20;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * HTML escaping is off, so characters such as < > & = are sent as they are rather than as
     * unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Only used to spot an interceptor already added; the chain itself lives in client.
     */
    private static final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lets notifyError iterate on OkHttp's threads while listeners are being
     * registered, without a lock.
     */
    private static final List<IOkhttpErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    /**
     * Replaced whole by addOkHttpClientsInterceptor; it is volatile so request threads read the
     * latest one without locking.
     */
    private static volatile OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();
    /**
     * Created on first use inside runOnMain, under the class lock.
     */
    private static Handler mainHandler;

    private OkhttpHelper() {
    }

    /**
     * Adds an interceptor to the shared client, and so to every client made from it afterwards.
     * The same instance is added once.
     */
    public static synchronized void addOkHttpClientsInterceptor(Interceptor interceptor) {
        if (interceptor == null || interceptors.contains(interceptor)) {
            return;
        }
        interceptors.add(interceptor);
        // newBuilder keeps the connection pool, the dispatcher and the existing interceptors; the
        // new one runs after those already added.
        client = client.newBuilder().addInterceptor(interceptor).build();
    }

    public static void registerErrorListener(IOkhttpErrorListener listener) {
        if (listener != null) {
            // Duplicates are kept, so a listener registered twice is told twice.
            errorListeners.add(listener);
        }
    }

    /**
     * A client like the shared one (same interceptors, connections and threads) whose connect,
     * read and write timeouts are seconds each, for one request passed to post.
     */
    public static OkHttpClient resetSpecialOkHttpClientTimeout(long seconds) {
        return client.newBuilder()
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS)
                .writeTimeout(seconds, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Posts the text as a JSON body and waits for the reply. Returns the body of a 2xx reply,
     * otherwise "" (failures are logged, not reported to the error listeners: the reporting
     * uploads use this and must not report their own failures).
     */
    public static String postSync(String url, String body, Map<?, ?> headers) {
        try {
            Request request = newRequest(url, headers).post(RequestBody.create(body, JSON)).build();
            // try-with-resources closes the response, which returns its connection even when the
            // status is an error.
            try (Response response = client.newCall(request).execute()) {
                ResponseBody responseBody = response.body();
                // A 2xx reply without a body returns "" just like an error status or an exception,
                // so "" stands for every failure.
                if (!response.isSuccessful() || responseBody == null) {
                    LogUtils.w("postSync " + url + " answered " + response.code());
                    return "";
                }
                return responseBody.string();
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.w("postSync " + url + " failed", e);
            return "";
        }
    }

    /**
     * The map is sent as a JSON object (entries with a null value are left out).
     */
    public static String postSync(String url, Map<?, ?> params, Map<?, ?> headers) {
        return postSync(url, GSON.toJson(params), headers);
    }

    public static <T> void post(String url, Map<?, ?> params, Map<?, ?> headers, Callback<T> callback) {
        send(client, url, params, headers, callback, true);
    }

    /**
     * needChangeUrl false sends the header needed_change_url: false, which keeps the URL-rewrite
     * interceptor from changing this request's address.
     */
    public static <T> void post(String url, Map<?, ?> params, Map<?, ?> headers, Callback<T> callback,
                                boolean needChangeUrl) {
        send(client, url, params, headers, callback, needChangeUrl);
    }

    /**
     * Sends with the given client, e.g. one from resetSpecialOkHttpClientTimeout.
     */
    public static <T> void post(OkHttpClient okHttpClient, String url, Map<?, ?> params, Map<?, ?> headers,
                                Callback<T> callback) {
        send(okHttpClient, url, params, headers, callback, true);
    }

    public static <T> void post(OkHttpClient okHttpClient, String url, Map<?, ?> params, Map<?, ?> headers,
                                Callback<T> callback, boolean needChangeUrl) {
        send(okHttpClient, url, params, headers, callback, needChangeUrl);
    }

    private static <T> void send(OkHttpClient okHttpClient, String url, Map<?, ?> params, Map<?, ?> headers,
                                 Callback<T> callback, boolean needChangeUrl) {
        Request request;
        try {
            Request.Builder builder = newRequest(url, headers)
                    .post(RequestBody.create(GSON.toJson(params == null ? new JsonObject() : params), JSON));
            if (!needChangeUrl) {
                // header replaces any needed_change_url value given in headers.
                builder.header("needed_change_url", "false");
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            failBeforeSending(url, e, callback);
            return;
        }
        enqueue(okHttpClient, request, callback);
    }

    /**
     * The params become the query, after any query the url already has; null values are left out.
     */
    public static <T> void get(String url, Map<?, ?> params, Map<?, ?> headers, Callback<T> callback) {
        Request request;
        try {
            HttpUrl httpUrl = HttpUrl.get(url);
            if (params != null) {
                HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                for (Map.Entry<?, ?> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        urlBuilder.addQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
                httpUrl = urlBuilder.build();
            }
            request = newRequest(httpUrl.toString(), headers).get().build();
        } catch (IllegalArgumentException e) {
            failBeforeSending(url, e, callback);
            return;
        }
        // GET always uses the shared client and never sends needed_change_url.
        enqueue(client, request, callback);
    }

    public static <T> void get(String url, Map<?, ?> params, Callback<T> callback) {
        get(url, params, null, callback);
    }

    private static Request.Builder newRequest(String url, Map<?, ?> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<?, ?> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // header replaces an earlier value of the same name, so each name ends up with
                    // one value.
                    builder.header(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder;
    }

    private static <T> void failBeforeSending(String url, IllegalArgumentException e, Callback<T> callback) {
        int code = errCode(NetworkErrCode.HOST_EXCEPTION);
        notifyError(code, url, e.getMessage());
        if (callback != null) {
            // onStart and onFailure run in one posted task, matching the order a sent request
            // gives; onComplete is not called.
            runOnMain(() -> {
                callback.onStart();
                callback.onFailure(code, S.unknowHost);
            });
        }
    }

    private static <T> void enqueue(OkHttpClient okHttpClient, Request request, Callback<T> callback) {
        // The address as OkHttp normalised it, query included; listeners and logs get this form.
        final String url = request.url().toString();
        if (callback != null) {
            // Posted before the call is queued, and the main Handler runs posts in order, so
            // onStart comes before every later callback of this request.
            runOnMain(callback::onStart);
        }
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                int code = exceptionCode(e);
                LogUtils.w("request " + url + " failed", e);
                notifyError(code, url, e.toString());
                if (callback != null) {
                    // Only a timeout gets S.httpTimeOut; every other transport failure shows
                    // S.unknowHost.
                    String text = code == errCode(NetworkErrCode.TIMEOUT_EXCEPTION) ? S.httpTimeOut : S.unknowHost;
                    runOnMain(() -> callback.onFailure(code, text));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    ResponseBody responseBody = response.body();
                    // The whole body is read here on OkHttp's thread; the finally closes the
                    // response on both paths.
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    // A body that breaks off while being read, for example because of a read
                    // timeout, is reported through the same path as a failed call.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    int status = response.code();
                    // Listeners get text such as "503 Service Unavailable"; the body of an error
                    // reply is ignored.
                    notifyError(status, url, status + " " + response.message());
                    if (callback != null) {
                        String text = statusText(status);
                        runOnMain(() -> callback.onFailure(status, text));
                    }
                    return;
                }
                // Without a callback, a successful reply is read but never parsed.
                if (callback != null) {
                    deliver(body, callback);
                }
            }
        });
    }

    /**
     * Parses the reply off the main thread, then calls back on it.
     */
    private static <T> void deliver(String body, Callback<T> callback) {
        JsonObject reply;
        try {
            JsonElement element = JsonParser.parseString(body);
            reply = element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            reply = null;
        }
        // An unparsable, empty or non-object body, such as a JSON array, fails with
        // UNKONOWN_EXCEPTION's code.
        if (reply == null) {
            int code = errCode(NetworkErrCode.UNKONOWN_EXCEPTION);
            runOnMain(() -> callback.onFailure(code, S.unknowHost));
            return;
        }
        // A missing or non-primitive retcode counts as 0, so such a reply is treated as success.
        int retcode = reply.has("retcode") && reply.get("retcode").isJsonPrimitive()
                ? reply.get("retcode").getAsInt() : 0;
        if (retcode != 0) {
            JsonElement message = reply.get("message");
            String msg = message != null && message.isJsonPrimitive() ? message.getAsString() : null;
            // msg is null when the reply has no primitive message; onComplete is not called.
            runOnMain(() -> callback.onFailure(retcode, msg));
            return;
        }
        T data;
        try {
            // Gson returns null for an absent "data", so onSuccess gets null; data that does not
            // match T throws and is caught below.
            data = GSON.fromJson(reply.get("data"), resultType(callback));
        } catch (RuntimeException e) {
            LogUtils.w("unexpected reply data", e);
            int code = errCode(NetworkErrCode.UNKONOWN_EXCEPTION);
            runOnMain(() -> callback.onFailure(code, S.unknowHost));
            return;
        }
        // onSuccess and onComplete run in one task, so no other posted callback runs between them.
        runOnMain(() -> {
            callback.onSuccess(data);
            callback.onComplete();
        });
    }

    /**
     * The T the caller's callback class declares, e.g. Foo for new SimpleCallback<Foo>() {};
     * Object when it declares none.
     */
    private static Type resultType(Callback<?> callback) {
        // Walks from the callback's class up through its superclasses, checking each class's
        // direct superclass and interfaces; the first Callback<X> or SimpleCallback<X> found wins.
        // For example, a class that extends SimpleCallback<List<Foo>> gives List<Foo>, while a
        // type variable, such as T in class MyCb<T> extends SimpleCallback<T>, gives Object.
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type[] candidates = new Type[c.getGenericInterfaces().length + 1];
            candidates[0] = c.getGenericSuperclass();
            System.arraycopy(c.getGenericInterfaces(), 0, candidates, 1, candidates.length - 1);
            for (Type type : candidates) {
                if (type instanceof ParameterizedType) {
                    ParameterizedType p = (ParameterizedType) type;
                    if (p.getRawType() == SimpleCallback.class || p.getRawType() == Callback.class) {
                        Type argument = p.getActualTypeArguments()[0];
                        return argument instanceof Class || argument instanceof ParameterizedType
                                ? argument : Object.class;
                    }
                }
            }
        }
        return Object.class;
    }

    private static int exceptionCode(IOException e) {
        // SocketTimeoutException is an InterruptedIOException, so connect and read timeouts get
        // the timeout code.
        if (e instanceof InterruptedIOException) {
            return errCode(NetworkErrCode.TIMEOUT_EXCEPTION);
        } else if (e instanceof UnknownHostException) {
            return errCode(NetworkErrCode.DOMAIN_EXCEPTION);
        } else if (e instanceof NoRouteToHostException || e instanceof ConnectException) {
            return errCode(NetworkErrCode.ROUTE_EXCEPTION);
        }
        return errCode(NetworkErrCode.IO_EXCEPTION);
    }

    private static String statusText(int status) {
        if (status == 429) {
            return S.httpError429;
        } else if (status >= 400 && status < 500) {
            // For example, 404 fills the %s in S.httpError4xx with 404.
            return String.format(S.httpError4xx, status);
        } else if (status >= 500 && status < 600) {
            return String.format(S.httpErrorServer5xx, status);
        }
        // Any other non-2xx status, such as a 3xx that was not followed, gets S.unknowHost.
        return S.unknowHost;
    }

    private static int errCode(NetworkErrCode code) {
        // NetworkErrCode keeps its code as text; it is parsed here so it can serve as the int code
        // for callbacks and listeners.
        return Integer.parseInt(code.getCode());
    }

    private static void notifyError(int code, String url, String msg) {
        // Runs on the calling thread or an OkHttp thread and is not posted to the main thread; a
        // listener's exception is logged, so it stops neither the other listeners nor the
        // callback.
        for (IOkhttpErrorListener listener : errorListeners) {
            try {
                listener.onRequestError(code, url, msg);
            } catch (RuntimeException e) {
                LogUtils.w("error listener failed", e);
            }
        }
    }

    private static synchronized void runOnMain(Runnable runnable) {
        // synchronized keeps concurrent first calls from OkHttp threads from creating two
        // Handlers.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
