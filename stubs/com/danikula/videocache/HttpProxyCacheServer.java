// Stand-in for the danikula video cache library's HttpProxyCacheServer (library not available):
// a small replacement with no local proxy. getProxyUrl starts fetching the stream (HTTP GET) into
// the cache dir in the background and hands back the cached file's path once whole, else the
// original url; the CacheListeners registered for the url hear the percentage on the main thread.
package com.danikula.videocache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpProxyCacheServer {
    private final File dir;
    private final FileNameGenerator names;
    private final Handler main = new Handler(Looper.getMainLooper());
    // Listeners by url; used on the main thread only.
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Map<String, Thread> loads = new HashMap<>();

    private HttpProxyCacheServer(File dir, FileNameGenerator names) {
        this.dir = dir;
        this.names = names;
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return file.getPath();
        }
        synchronized (loads) {
            if (!loads.containsKey(url)) {
                Thread load = new Thread(() -> load(url, file), "video-cache");
                loads.put(url, load);
                load.start();
            }
        }
        return url;
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    /** The replacement needs no proxy server, so it is always alive. */
    public boolean isAlive() {
        return true;
    }

    /** Stops fetching the url; a later getProxyUrl starts over. */
    public void shutdownClients(String url) {
        synchronized (loads) {
            Thread load = loads.remove(url);
            if (load != null) {
                load.interrupt();
            }
        }
    }

    public void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            listeners.put(url, list = new ArrayList<>());
        }
        list.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    private File cacheFile(String url) {
        return new File(dir, names.generate(url));
    }

    private void load(String url, File file) {
        File part = null;
        try {
            dir.mkdirs();
            // One part file per fetch, so a stopped fetch still winding down keeps to its own.
            part = File.createTempFile(file.getName(), ".download", dir);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            long length = conn.getContentLengthLong();
            long done = 0;
            int last = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != last && percent < 100) {
                        last = percent;
                        report(file, url, percent);
                    }
                }
            }
            if (part.renameTo(file)) {
                report(file, url, 100);
            }
        } catch (IOException e) {
            Log.w("HttpProxyCacheServer", "caching " + url + " failed", e);
        } finally {
            if (part != null) {
                part.delete();
            }
            synchronized (loads) {
                if (loads.get(url) == Thread.currentThread()) {
                    loads.remove(url);
                }
            }
        }
    }

    private void report(File file, String url, int percent) {
        main.post(() -> {
            List<CacheListener> list = listeners.get(url);
            if (list != null) {
                for (CacheListener listener : new ArrayList<>(list)) {
                    listener.onCacheAvailable(file, url, percent);
                }
            }
        });
    }

    public static class Builder {
        private File dir;
        private FileNameGenerator names = new Md5FileNameGenerator();

        public Builder(Context context) {
            dir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File dir) {
            this.dir = dir;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator names) {
            this.names = names;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(dir, names);
        }
    }
}
