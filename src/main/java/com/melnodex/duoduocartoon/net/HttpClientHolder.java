package com.melnodex.duoduocartoon.net;

import com.melnodex.duoduocartoon.MyApplication;

import f.z;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class HttpClientHolder {

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes for the on-disk cache.
     */
    public final int cacheSize = 20 * 1024 * 1024;

    private z okHttpClient;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built holder.
     */
    private static volatile HttpClientHolder instance = null;

    private HttpClientHolder() {
        f.k0.a loggingInterceptor = new f.k0.a();
        if (MyApplication.DEBUG)
            loggingInterceptor.f(f.k0.a.a_2.BODY);

        else
            loggingInterceptor.f(f.k0.a.a_2.BASIC);


        // The cache sits under the app's external files dir, at MelnoDexCartoon/httpcache.
        File cacheDir = new File(MyApplication.AppContext.getExternalFilesDir(null).getAbsolutePath() + "/MelnoDexCartoon/");
        f.c_2 cache = new f.c_2(new File(cacheDir, "httpcache"), cacheSize);
        // Builder values: 10 * 1000 ms, then 20 s and 20 s.
        okHttpClient = new z.b_2()
                .i(10 * 1000L, TimeUnit.MILLISECONDS)
                .C(20, TimeUnit.SECONDS)
                .J(20, TimeUnit.SECONDS)
                .a(loggingInterceptor)
                .e(cache)
                .d();
    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null)
                    instance = new HttpClientHolder();
            }
        }
        return instance;
    }

    public synchronized z getOkHttpClient() {
        // The constructor always assigns the field, so this branch does not run for the instance
        // from getInstance.
        if (okHttpClient == null) {
            okHttpClient = new z();
        }
        return okHttpClient;
    }

}
