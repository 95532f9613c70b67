package com.melnodex.video.player.audio;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.melnodex.video.storage.CacheDirs;

import java.io.File;

/**
 * Holds the app's one video cache server; its files go to cache dir 13, where DownloadManager
 * looks for them by sFileNameGenerator's names.
 */
public class ProxyServer {
    public static FileNameGenerator sFileNameGenerator = new Md5FileNameGenerator();
    private static HttpProxyCacheServer proxy;

    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer.Builder(context.getApplicationContext())
                    .cacheDirectory(new File(CacheDirs.getDir(13)))
                    .fileNameGenerator(sFileNameGenerator).build();
        }
        return proxy;
    }
}
