/*
 * Builds and caches Retrofit instances per base URL, all sharing one OkHttpClient. The client is
 * created when the class loads, through the singleton's constructor: it logs full bodies and uses
 * a 20-second connect timeout. Its interceptor list is then swapped by reflection for a mutable
 * ArrayList so addInterceptor can insert into it later. create returns a service proxy from the
 * cached Retrofit and, for a non-default timeout, rewrites the shared client's connect timeout.
 * The remaining static methods set message texts in S or pass response handling to
 * ApiFilteredFactory.
 */
package com.landaRen.support.http;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.subscriptions.CompositeSubscription;
import com.landaRen.support.constants.S;
import com.landaRen.support.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求入口
 */
public class HttpUtils {

    private static final int TIME_OUT = 20;
    private static HttpLoggingInterceptor httpLoggingInterceptor;
    private static OkHttpClient okHttpClient;
    /**
     * The constructor runs at class load and fills the static client and interceptor fields. Those
     * fields have no initialisers, so the values it assigns are not overwritten afterwards.
     */
    private static HttpUtils mHttp = new HttpUtils();
    /**
     * Keys are url strings held weakly; an entry may vanish once its key string is no longer
     * referenced elsewhere, and create then builds a new Retrofit.
     */
    private WeakHashMap<String, Retrofit> mRetrofits;
    private static HashMap<String, CompositeSubscription> composites = new HashMap<>();

    public static String fontsPath;

    private HttpUtils() {
        mRetrofits = new WeakHashMap<String, Retrofit>();
        httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtils.d("http message:"+message);
            }
        });
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(httpLoggingInterceptor);

        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);

        okHttpClient = builder.build();
        changeOkHttpClientInterceptor();

    }


    public static void addInterceptor(Interceptor interceptor) {
        if(!okHttpClient.interceptors().contains(interceptor)){
            // The new interceptor goes directly before the logging one, e.g. [A, log] becomes [A,
            // B, log], so logging sees requests after the others changed them. This needs the
            // mutable list set up by changeOkHttpClientInterceptor.
            okHttpClient.interceptors().add(okHttpClient.interceptors().indexOf(httpLoggingInterceptor),interceptor);
            LogUtils.d("okHttpClient:"+okHttpClient.interceptors());
        }

    }

    public static <T> T create(Class<T> service, String url, int time) {

        return mHttp.create(url, time).create(service);
    }

    public static <T> T create(Class<T> service, String url) {

        return create(service, url, TIME_OUT);

    }

    public static <T> Observable<T> compose(Observable<BaseResponse<T>> observable) {
        return ApiFilteredFactory.compose(observable);
    }

    /**
     * Null or empty arguments leave the current text in S unchanged.
     */
    public static void setNoticeWords(String unknowHost, String httpTimeOut, String loading) {
        if (!TextUtils.isEmpty(unknowHost)) {
            S.unknowHost = unknowHost;
        }
        if (!TextUtils.isEmpty(httpTimeOut)) {
            S.httpTimeOut = httpTimeOut;
        }
        if (!TextUtils.isEmpty(loading)) {
            S.loading = loading;
        }
    }

    /**
     * Values are stored without an emptiness check; the 4xx and 5xx texts get a "(%s)"
     * placeholder, so "Error" becomes "Error(%s)".
     */
    public static void setTimeOutNotice(String httpError429, String httpError4xx, String httpErrorServer5xx) {
        S.httpError429 = httpError429;
        S.httpError4xx = httpError4xx + "(%s)";
        S.httpErrorServer5xx = httpErrorServer5xx + "(%s)";
    }

    public static void setNoticeWords(String unknowHost, String httpTimeOut) {
        // Passing "" for loading keeps the current loading text.
        setNoticeWords(unknowHost, httpTimeOut, "");
    }

    private Retrofit create(String url, int time) {
        Retrofit retrofit = mRetrofits.get(url);
        if (retrofit == null) {
            // Retrofit requires the base url to end with "/", otherwise build throws
            // IllegalArgumentException.
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();
            mRetrofits.put(url, retrofit);
        }
        // For example, time 30 sets 30000 ms. The client is shared, so the new value applies to
        // every Retrofit built here until another non-default call changes it.
        if (time != TIME_OUT) {
            setTimeOut(retrofit, time);
        }
        return retrofit;
    }

    private void setTimeOut(Retrofit retrofit, int time) {

        try {
            // Retrofit keeps the client in its private callFactory field; reflection failures are
            // printed and otherwise ignored.
            Field field_callFactory = retrofit.getClass().getDeclaredField("callFactory");
            field_callFactory.setAccessible(true);
            OkHttpClient okHttpClient = (OkHttpClient) field_callFactory.get(retrofit);
            Field field_connectTimeout = okHttpClient.getClass().getDeclaredField("connectTimeoutMillis");
            field_connectTimeout.setAccessible(true);
            field_connectTimeout.setInt(okHttpClient, time * 1000);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    private void changeOkHttpClientInterceptor() {

        try {
            Field interceptors = okHttpClient.getClass().getDeclaredField("interceptors");
            interceptors.setAccessible(true);
            // The list the client holds is replaced by a mutable copy, so later add calls can
            // succeed.
            interceptors.set(okHttpClient,new ArrayList<>(okHttpClient.interceptors()));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

}
