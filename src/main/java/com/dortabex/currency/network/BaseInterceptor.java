/*
 * Builds two OkHttp interceptors that log request headers through the debug logger. The
 * application interceptor sends each request with a JSON content type and a browser-style
 * User-Agent built from the device's OS release and model. The network interceptor passes requests
 * on unchanged after logging the headers that reach the wire.
 */
package com.dortabex.currency.network;

import android.os.Build;

import com.dortabex.currency.util.BaseLogUtil;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;

public class BaseInterceptor {

    public static Interceptor getInterceptor() {
        return chain -> {
            Headers headerBuild = new Headers.Builder()
                    .add("Content-Type", "application/json; charset=UTF-8")
                    .add("User-Agent", "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.111 Mobile Safari/537.36")
                    .build();

            // headers() replaces the whole header set, so any header added to the request earlier
            // is dropped.
            Request request = chain.request()
                    .newBuilder()
                    .headers(headerBuild)
                    .build();

            BaseLogUtil.d(String.format("Interceptor %s ", request.headers().toString()));

            return chain.proceed(request);
        };
    }

    public static Interceptor getNetworkInterceptor() {
        return chain -> {
            Request request = chain.request();
            BaseLogUtil.d(String.format("NetworkInterceptor %s ", request.headers().toString()));
            return chain.proceed(request);
        };
    }

}
