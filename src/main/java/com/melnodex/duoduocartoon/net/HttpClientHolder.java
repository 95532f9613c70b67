/*
 * Lazily builds one OkHttpClient that every BaseRequest shares, so all calls use the same disk
 * cache, timeouts and logging. getInstance uses double-checked locking on a volatile field. The
 * private constructor needs MyApplication.AppContext to be set already, because it places the
 * cache under the app's external files directory.
 */
package com.melnodex.duoduocartoon.net;

import com.melnodex.duoduocartoon.MyApplication;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class HttpClientHolder {

    /**
     * 20 * 1024 * 1024 = 20971520 bytes of disk cache.
     */
    public final int cacheSize = 20 * 1024 * 1024;

    private OkHttpClient okHttpClient;

    private static volatile HttpClientHolder instance = null;

    private HttpClientHolder() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Debug builds log full headers and bodies; other builds log only the request and response
        // lines.
        if (MyApplication.DEBUG)
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        else
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);


        // The cache sits under the app's external files dir, at MelnoDexCartoon/httpcache.
        File cacheDir = new File(MyApplication.AppContext.getExternalFilesDir(null).getAbsolutePath() + "/MelnoDexCartoon/");
        Cache cache = new Cache(new File(cacheDir, "httpcache"), cacheSize);
        // The connect timeout is 10 seconds, and the read and write timeouts are 20 seconds each.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .cache(cache)
                .build();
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

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

}
