/*
 * Streams an HTTP response into a temporary file and renames it to its final name once the stream
 * ends, reporting progress in whole percents. Both public download overloads build the temp and
 * final paths, call the shared fetch, and turn its boolean into their success or failure callback.
 * The first always starts from byte 0 with the final path plus ".tmp" as its temp file. The second
 * can resume a partial temp file through a Range header. A null connection from
 * ProxyConfig.openConnection2, a status other than 200 or 206, an IOException or a failed rename
 * all count as failure.
 */
package com.melnodex.duoduocartoon.utils;

import com.melnodex.duoduocartoon.store.ProxyConfig;
import com.melnodex.video.util.CacheKeyGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import base.common.android.io.FileUtils;

/**
 * HTTP download into a temp file, renamed to its final name once whole. Runs on the caller's
 * (worker) thread, which also receives the callbacks.
 */
public class ApkDownloader {
    /**
     * Created on the first getInstance call; the class has no other fields, so the instance
     * carries no download state.
     */
    private static ApkDownloader instance;

    /**
     * Apk download callbacks: onProgress during the transfer, then onSuccess after the rename
     * succeeds, or onDone on any failure.
     */
    public interface DownloadListener {
        void onDone();

        void onSuccess();

        void onProgress(int progress);
    }

    public interface DownloadCallback {
        void onSuccess();

        void onFailure();

        void onProgress(int progress);
    }

    private interface ProgressListener {
        void onProgress(int progress);
    }

    public static synchronized ApkDownloader getInstance() {
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }

    /** Downloads to prefix + baseName + ext; onDone when it fails. */
    public void download(String url, String baseName, String ext, String prefix, DownloadListener listener) {
        // Joined by plain concatenation: prefix "/sdcard/dl/", baseName "app" and ext ".apk" give
        // /sdcard/dl/app.apk, downloaded first as /sdcard/dl/app.apk.tmp.
        String path = prefix + baseName + ext;
        // startPos 0 sends no Range header and overwrites the temp file, so every apk download
        // begins afresh.
        if (fetch(url, new File(path + ".tmp"), new File(path), 0, listener::onProgress)) {
            listener.onSuccess();
        } else {
            listener.onDone();
        }
    }

    /** Resumes a video download from startPos in tmpDir, then moves it to destDir/name-0.mp4. */
    public void download(String url, String name, String tmpDir, String destDir, long startPos, DownloadCallback callback) {
        // name "v1" gives tmpDir + "v1-0" + the temp suffix and destDir + "v1-0.mp4". Both
        // directories must end in a separator because they are concatenated directly.
        File tmp = new File(tmpDir + name + "-0" + CacheKeyGenerator.getTempSuffix());
        if (fetch(url, tmp, new File(destDir + name + "-0.mp4"), startPos, callback::onProgress)) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    public void deleteApk(String path) {
        FileUtils.delete(path);
    }

    private boolean fetch(String url, File tmp, File dest, long startPos, ProgressListener listener) {
        HttpURLConnection conn = null;
        try {
            // Both files need a parent directory. getParentFile is null for a bare file name, and
            // the resulting NullPointerException is not an IOException, so the catch below does
            // not handle it.
            tmp.getParentFile().mkdirs();
            dest.getParentFile().mkdirs();
            conn = ProxyConfig.getInstance().openConnection2(url);
            if (conn == null) {
                return false;
            }
            // A range is requested only when resuming. The server may still answer 200 with the
            // whole body, which is handled below.
            if (startPos > 0) {
                conn.setRequestProperty("Range", "bytes=" + startPos + "-");
            }
            int code = conn.getResponseCode();
            // Any other status, including 416 when startPos lies past the end, returns false and
            // leaves the temp file as it was.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return false;
            }
            // A server that ignores the range sends the whole file again.
            long done = code == HttpURLConnection.HTTP_PARTIAL ? startPos : 0;
            // getContentLengthLong is -1 when the server sends no length. total then stays 0 and
            // every progress report is 0.
            long length = conn.getContentLengthLong();
            // For a 206 the length covers only the remaining bytes, so the bytes already on disk
            // are added: startPos 4000 and length 6000 give total 10000.
            long total = length > 0 ? done + length : 0;
            int last = -1;
            // Append mode is used only when resuming after a 206. A 200 body starts at byte 0, so
            // the old temp content is truncated.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp, done > 0)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    // done * 100 is computed in long, so large files do not overflow; 2500 of
                    // 10000 bytes gives 25.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // onProgress fires only when the whole percent changes, not once per 8 KB
                    // buffer.
                    if (progress != last) {
                        last = progress;
                        listener.onProgress(progress);
                    }
                }
            }
            // A false rename reports failure and leaves the downloaded temp file in place.
            return tmp.renameTo(dest);
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null) {
                // Runs on every exit path, including the early returns and the IOException case.
                conn.disconnect();
            }
        }
    }
}
