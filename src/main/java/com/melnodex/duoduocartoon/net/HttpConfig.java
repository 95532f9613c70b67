/*
 * Holds shared HTTP constants and an interceptor that rewrites response cache headers.
 * REWRITE_CACHE_CONTROL_INTERCEPTOR stays null until installCacheInterceptor runs, so that call
 * has to come before the field is added to any client.
 */
package com.melnodex.duoduocartoon.net;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;

import java.io.IOException;

public class HttpConfig {
    public static final String USER_AGENT = "User-Agent";

    /** 设置缓存的最大容量为10M. */
    public static final int OK_HTTP_CACHE_MAX_SIZE = 10 * 1024 * 1024;

    /**
     * This is the body type that PostJsonRequest posts: form-urlencoded UTF-8, which matches the
     * key=value&... text built by encodeParams.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /** 设置拦截器, 用来调整max-age. */
    public static Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR;

    public static void installCacheInterceptor() {
        REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                try {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().removeHeader("Pragma").header("Cache-Control", String.format("max-age=%d", 60))
                            .build();
                } catch (Throwable e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        };
    }

}
