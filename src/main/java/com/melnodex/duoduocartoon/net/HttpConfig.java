package com.melnodex.duoduocartoon.net;

import f.e0;
import f.w;
import f.x;

import java.io.IOException;

public class HttpConfig {
    public static final String USER_AGENT = "User-Agent";

    /** 设置缓存的最大容量为10M. */
    public static final int OK_HTTP_CACHE_MAX_SIZE = 10 * 1024 * 1024;

    /**
     * Despite the name, this type is application/x-www-form-urlencoded with utf-8.
     */
    public static final x MEDIA_TYPE_JSON = x.d("application/x-www-form-urlencoded; charset=utf-8");

    /** 设置拦截器, 用来调整max-age. */
    public static w REWRITE_CACHE_CONTROL_INTERCEPTOR;

    public static void installCacheInterceptor() {
        REWRITE_CACHE_CONTROL_INTERCEPTOR = new w() {
            @Override
            public e0 intercept(w.a chain) throws IOException {
                try {
                    e0 originalResponse = chain.proceed(chain.request());
                    return originalResponse.N0().p("Pragma").i("Cache-Control", String.format("max-age=%d", 60))
                            .c();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return null;
            }
        };
    }

}
