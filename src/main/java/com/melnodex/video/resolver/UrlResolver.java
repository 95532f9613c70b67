package com.melnodex.video.resolver;

import android.net.Uri;

import com.melnodex.video.data.CommonBean;
import com.melnodex.video.storage.CacheDirs;
import com.melnodex.video.util.CacheKeyGenerator;

import java.io.File;

/**
 * Finds the copies of a video on this device: the downloaded file, or the whole file kept by the
 * play cache.
 */
public class UrlResolver {
    private static final UrlResolver INSTANCE = new UrlResolver();

    public static UrlResolver getLocal() {
        return INSTANCE;
    }

    public static UrlResolver getRemote() {
        return INSTANCE;
    }

    private static File file(int dir, CommonBean bean) {
        return new File(CacheDirs.getDir(dir) + CacheKeyGenerator.generate(bean) + "-0.mp4");
    }

    /** The downloaded file, or null. */
    public Uri getFileUri(CommonBean bean, String quality) {
        File f = file(2, bean);
        return f.exists() ? Uri.fromFile(f) : null;
    }

    /** The play cache's copy, or "". */
    public String getPlayUrl(CommonBean bean, String quality) {
        File f = file(3, bean);
        return f.exists() ? f.getPath() : "";
    }
}
